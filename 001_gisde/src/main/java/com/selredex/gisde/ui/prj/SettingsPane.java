/*
 * Edits the list of resource search directories kept in a properties file in the user's home
 * directory, and offers static helpers that read, extend and search that list. The panel loads the
 * stored list into a JList when built and lets the user add, replace or remove directories through
 * a folder chooser and a confirmation dialog. The list is written back only when the dialog's OK
 * calls handleOkAction. It is stored under the key RESPATHS as one semicolon-joined string.
 * savePaths and loadPaths convert between that string and a list, and searchResourcePath tries a
 * name as given, then as a class resource, then under each stored directory.
 */
package com.selredex.gisde.ui.prj;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.MainFrame;
import com.selredex.gisde.ui.utils.DlgContainerItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SettingsPane extends JPanel implements DlgContainerItem {

    /**
     * Holds the directory strings; single selection keeps edit and delete acting on one entry.
     */
    private JList lstPaths = new JList();
    
    private Font tahoma12b = new Font("Tahoma", Font.BOLD, 12);
    private Font tahoma12p = new Font("Tahoma", Font.PLAIN, 12);


    public SettingsPane() {
        guiInit();
    }

    /**
     * Label at the top, the scrolling list in the centre (BorderLayout's default slot for add
     * without a constraint), buttons along the bottom.
     */
    private void guiInit() {
        this.setLayout(new BorderLayout());
        this.setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 10 ));

        JLabel label = new JLabel(I18nHelper.getLangResources().getString("aps_paths")+":");
        label.setFont(tahoma12p);
        label.setPreferredSize(new Dimension(175, 21));
        this.add(label, BorderLayout.NORTH);

        lstPaths.setModel(createPathsListModel());
        lstPaths.setFont(new Font("Arial", Font.PLAIN, 12));
        lstPaths.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(lstPaths);
        scroll.setPreferredSize(new Dimension(400, 250));
        this.add(scroll);

        Dimension d_100x25 = new Dimension(100, 25);
        JPanel btnsPane = new JPanel();
        btnsPane.setLayout(new BoxLayout(btnsPane, BoxLayout.LINE_AXIS));
        JButton btnAddPath = new JButton(I18nHelper.getLangResources().getString("aps_add") + "...");
        btnAddPath.setFont(tahoma12p);
        // Equal minimum and maximum sizes pin each button at 100x25 inside the horizontal
        // BoxLayout.
        btnAddPath.setMinimumSize(d_100x25);
        btnAddPath.setMaximumSize(d_100x25);
        btnAddPath.addActionListener(new ActionListener() { @Override
        public void actionPerformed(ActionEvent e) {
            handleAddPathAction();
        }});
        btnsPane.add(btnAddPath);
        btnsPane.add(Box.createHorizontalStrut(2));
        JButton btnEditPath = new JButton(I18nHelper.getLangResources().getString("aps_edit") + "...");
        btnEditPath.setFont(tahoma12p);
        btnEditPath.setMinimumSize(d_100x25);
        btnEditPath.setMaximumSize(d_100x25);
        btnEditPath.addActionListener(new ActionListener() { @Override
        public void actionPerformed(ActionEvent e) {
            handleEditPathAction();
        }});
        btnsPane.add(btnEditPath);
        btnsPane.add(Box.createHorizontalStrut(2));
        JButton btnDeletePath = new JButton(I18nHelper.getLangResources().getString("aps_delete"));
        btnDeletePath.setFont(tahoma12p);
        btnDeletePath.setMinimumSize(d_100x25);
        btnDeletePath.setMaximumSize(d_100x25);
        btnDeletePath.addActionListener(new ActionListener() { @Override
        public void actionPerformed(ActionEvent e) {
            handleDeletePathAction();
        }});
        btnsPane.add(btnDeletePath);
        this.add(btnsPane, BorderLayout.SOUTH);
    }

    /**
     * Gives an empty model when loadPaths returns null, which covers a missing file, a missing key
     * or an empty value.
     */
    private DefaultListModel createPathsListModel() {
        DefaultListModel lmodel = new DefaultListModel();
        ArrayList<String> vecPaths = loadPaths();
        if(vecPaths == null || vecPaths.size() <= 0) return lmodel;
        for(String path: vecPaths) {
            lmodel.addElement(path);
        }
        return lmodel;
    }

    /**
     * Adds a chosen directory to the list in memory only; it is saved on OK. The canonical form
     * makes "/data/../maps" and "/maps" the same string, so an exact-match duplicate is skipped
     * silently.
     */
    private void handleAddPathAction() {
        JFileChooser dialog = new JFileChooser();
        dialog.setDialogTitle("Select Path");
        dialog.setAcceptAllFileFilterUsed(true);
        dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int retVal = dialog.showOpenDialog(this);
        if(retVal != JFileChooser.APPROVE_OPTION) return;
        
        try {
            String path = dialog.getSelectedFile().getCanonicalPath();
            Object[] elems = ((DefaultListModel)lstPaths.getModel()).toArray();
            for(Object elem: elems) {
                String strElem = (String)elem;
                if(strElem.equals(path)) return;
            }
            ((DefaultListModel)lstPaths.getModel()).addElement(path);
        }
        catch(Exception ex) {
            System.err.println("PrjConigPane.handleAddPathAction - " + ex.toString());
        }
    }

    /**
     * Opens the chooser at the selected entry's directory and replaces that entry in place with
     * the canonical path of the new choice.
     */
    private void handleEditPathAction() {
        int indx = lstPaths.getSelectedIndex();
        if(indx < 0) return;
        
        DefaultListModel lmodel = (DefaultListModel)lstPaths.getModel();
        String path = (String)lmodel.getElementAt(indx);
        
        JFileChooser dialog = new JFileChooser(path);
        dialog.setDialogTitle("Select Path");
        dialog.setAcceptAllFileFilterUsed(true);
        dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int retVal = dialog.showOpenDialog(this);
        if(retVal != JFileChooser.APPROVE_OPTION) return;
        try {
            String newPath = dialog.getSelectedFile().getCanonicalPath();
            ((DefaultListModel)lstPaths.getModel()).set(indx, newPath);
        }
        catch(Exception ex) {
            System.err.println("PrjConigPane.handleEditPathAction - " + ex.toString());
        }
    }

    /**
     * Removes the selected entry after confirmation; closing the dialog or pressing Cancel keeps
     * it.
     */
    private void handleDeletePathAction() {
        int indx = lstPaths.getSelectedIndex();
        if(indx < 0) return;

        int answer = JOptionPane.showConfirmDialog(this, 
            I18nHelper.getLangResources().getString("info_delpath")+"?", 
            "Warning", JOptionPane.OK_CANCEL_OPTION);
        if(answer != JOptionPane.OK_OPTION) return;

        DefaultListModel lmodel = (DefaultListModel)lstPaths.getModel();
        lmodel.remove(indx);
    }

    /**
     * Returns null rather than an empty list when nothing is listed; savePaths then stores an
     * empty RESPATHS value.
     */
    private ArrayList<String> getAvPaths() {
        DefaultListModel lmodel = (DefaultListModel)lstPaths.getModel();
        Object[] elems = lmodel.toArray();
        if(elems != null && elems.length > 0) {
            ArrayList<String> vec = new ArrayList<>();
            for(Object elem: elems) {
                vec.add((String)elem);
            }
            return vec;
        }
        return null;
    }

    @Override
    public JPanel getContentPane() {
        return this;
    }

    /**
     * Saves the edited list and always accepts; a failed save is only printed to stderr.
     */
    @Override
    public boolean handleOkAction() {
        ArrayList<String> paths = getAvPaths();
        savePaths(paths);
        return true;
    }

    @Override
    public boolean handleCancelAction() {
        return true;
    }




    /**
     * Appends one path to the stored list, skipping blank input and exact duplicates; it reads and
     * rewrites the whole list, so the panel's unsaved edits are not involved.
     */
    public static void addPath(String path) {
        if(path == null || path.trim().length() <= 0) return;
        ArrayList<String> paths = loadPaths();
        if(paths != null) {
            for(String sp: paths) {
                if(sp.equals(path)) return;
            }
        }
        else paths = new ArrayList<>();
        paths.add(path);
        savePaths(paths);
    }

    /**
     * Joins the list with ";", e.g. ["/a", "/b"] becomes "/a;/b", while null or empty gives "".
     * The value is merged into the existing properties so other keys in the file survive.
     */
    public static void savePaths(ArrayList<String> paths) {
        String strPaths = "";
        if(paths != null) for(int i=0; i<paths.size(); i++) {
            if(i > 0) strPaths += ";";
            strPaths += paths.get(i);
        }

        Properties props = new Properties();
        try {
            String path = System.getProperty("user.home") + 
                File.separator + "properties.properties";
            File f = new File(path);
            // Creates the file on first use so the load below does not fail, which would skip the
            // save entirely.
            f.createNewFile();
            try(FileInputStream in = new FileInputStream(f)) { props.load(in); }
            props.setProperty("RESPATHS", strPaths);
            try(FileOutputStream out = new FileOutputStream(f)) { props.store(out, null); }
        }
        catch(Exception ex) {
            System.err.println("SettingsPane.savePaths - " + ex.toString());
        }
    }

    /**
     * Splits RESPATHS on ";", e.g. "/a;/b" gives [/a, /b]. A missing file is caught and printed,
     * and gives null. An absent or empty key also gives null.
     */
    public static ArrayList<String> loadPaths() {
        Properties props = new Properties();
        try {
            String path = System.getProperty("user.home") + 
                File.separator + "properties.properties";
            File f = new File(path);
            try(FileInputStream in = new FileInputStream(f)) { props.load(in); }
            String strPaths = props.getProperty("RESPATHS");
            if(strPaths == null || strPaths.isEmpty()) return null;
            String[] arr = strPaths.split(";");
            ArrayList<String> paths = new ArrayList<>();
            paths.addAll(Arrays.asList(arr));
            // String.split drops trailing empty strings, so a value of just ";" yields no elements
            // and this returns null instead of an empty list.
            return (paths.size() > 0)? paths: null;
        }
        catch(Exception ex) {
            System.err.println("SettingsPane.loadPaths - " + ex.toString());
        }
        return null;
    }

    /**
     * Returns the file: URI string of the first existing match, or null for a blank name, no match
     * or any exception.
     */
    public static String searchResourcePath(String fname) {
        if(fname == null || fname.trim().length() <= 0) return null;
        try {
            // path as given (absolute or relative to the working directory)
            File f = new File(fname);
            if(f.exists()) return f.toURI().toString();
            
            // resource relative to the MainFrame class
            URL url = MainFrame.class.getResource(fname);
            // File(URI) accepts only file: URIs, so a resource found inside a jar is passed over
            // and the configured paths are searched.
            if(url != null && "file".equals(url.getProtocol())) {
                f = new File(url.toURI());
                if(f.exists()) return f.toURI().toString();
            }

            // configured paths
            ArrayList<String> paths = loadPaths();
            if(paths == null) return null;
            for(String path : paths) {
                // Each stored directory is joined with the name by the platform separator, e.g.
                // "/maps" and "roads.shp" give "/maps/roads.shp".
                f = new File(path +File.separator+ fname);
                if(f.exists()) return f.toURI().toString();
            }
        }
        catch(Exception ex) {
            System.err.println("SettingsPane.searchResourcePath - " + ex.toString());
        }
        return null;
    }
    
}
