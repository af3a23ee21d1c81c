/*
 * Edits a coordinate reference system as WKT text. The user can type it, load it from a .prj file,
 * pick it from a PostGIS database through a wizard, or clear it. File imports are checked with the
 * GeoTools WKT parser before they reach the editor; typed or wizard text is checked only on OK. An
 * empty editor is accepted, so getCrsAsWkt may return an empty string.
 */
package com.selredex.gisde.ui.layer.creator;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.DlgContainerItem;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.ui.utils.UiComponentBuilder;
import com.selredex.gisde.ui.utils.WzrdContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

import org.geotools.referencing.CRS;

public class CrsBuilder extends JPanel implements DlgContainerItem {
    private JTextArea wktEditor = new JTextArea();
    
    private Font arial12p = new Font("Arial", Font.PLAIN, 12);


    /**
     * wkt seeds the editor; a null value starts it empty.
     */
    public CrsBuilder(String wkt) {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        this.wktEditor.setLineWrap(true);
        this.wktEditor.setWrapStyleWord(true);
        this.wktEditor.setText(wkt);
        this.wktEditor.setForeground(Color.GRAY);
        add(UiComponentBuilder.createTitledTextArea(I18nHelper.getLangResources().getString("mlc_crs") + " (WKT):", 150, 
                arial12p, wktEditor, 500, 200, 1));

        this.wktEditor.setFont(new Font("Arial", Font.BOLD, 14));
        add(Box.createVerticalStrut(5));

        add(createBtnsPane());
    }

    private JPanel createBtnsPane() {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
        
        JButton btnFromFile = new JButton(I18nHelper.getLangResources().getString("info_fromf") + "...");
        btnFromFile.setFont(arial12p);
        btnFromFile.setPreferredSize(new Dimension(100, 21));
        btnFromFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleImportFromFileAction();
                }
            });
        pane.add(btnFromFile);
        pane.add(Box.createHorizontalStrut(3));
        
        JButton btnFromPostgis = new JButton(I18nHelper.getLangResources().getString("info_frompg") + "...");
        btnFromPostgis.setFont(arial12p);
        btnFromPostgis.setPreferredSize(new Dimension(100, 21));
        btnFromPostgis.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleImportFromPostgisAction();
                }
            });
        pane.add(btnFromPostgis);
        pane.add(Box.createHorizontalStrut(3));
        
        JButton btnClear = new JButton(I18nHelper.getLangResources().getString("mlc_wktclear"));
        btnClear.setFont(arial12p);
        btnClear.setPreferredSize(new Dimension(75, 21));
        btnClear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Clearing leaves the editor empty, which handleOkAction accepts without
                    // parsing.
                    wktEditor.setText(null);
                }
            });
        pane.add(btnClear);

        return pane;
    }

    /**
     * Offers only .prj files, and a null result from the chooser leaves everything unchanged. The
     * whole file is read, trimmed and parsed. An empty file, a read error or a parse error is
     * logged to stderr and shows a warning, and the editor keeps its previous text.
     */
    private void handleImportFromFileAction() {
        String[] ext = new String[] {"prj"};
        FileFilter ff = UIUtils.getFilterFor(ext, "Project file (*.prj)");

        ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
        vecff.add(ff);
        
        File file = UIUtils.getPathTo(this, I18nHelper.getLangResources().getString("info_fromf"), 1, vecff);
        if (file != null) {
            // Try-with-resources closes the reader on every path, including the empty-file
            // exception thrown below.
            try (FileReader fr = new FileReader(file)) {
                char[] buffer = new char[1024];
                // The file is read to its end, so WKT of any length is kept whole.
                StringBuilder text = new StringBuilder();
                int num;
                while ((num = fr.read(buffer, 0, 1024)) > 0) {
                    text.append(buffer, 0, num);
                }
                if (text.length() == 0) {
                    throw new Exception("Input file is empty!");
                }
                String wkt = text.toString().trim();
                
                // check WKT
                CRS.parseWKT(wkt);
                
                // Reached only when parsing succeeded; the parsed object is discarded and the
                // trimmed text itself is shown.
                wktEditor.setText(wkt);
            } catch(Exception ex) {
                System.err.println("CrsBuilder.handleImportFromFileAction - " + ex.toString());
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_wkt") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * The finder supplies the wizard pages and holds the selection. Only when execute returns true
     * is its WKT copied into the editor, replacing the text without parsing it; an invalid result
     * is caught later by handleOkAction.
     */
    private void handleImportFromPostgisAction() {
        PostgisCrsFinder crsFinder = new PostgisCrsFinder();
        WzrdContainer dlg = 
                new WzrdContainer(I18nHelper.getLangResources().getString("info_frompg"), true, crsFinder.createWzrdPages());
        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
            String wkt = crsFinder.getSelectedCrsAsWkt();
            wktEditor.setText(wkt);
        }
    }
    
    /**
     * Parses the current text and returns whether that succeeded. On failure it logs to stderr and
     * shows the same warning as the file import.
     */
    private boolean checkInput() {
        String txt = wktEditor.getText();
        try {
            CRS.parseWKT(txt);
            return true;
        } catch(Exception ex) {
            System.err.println("CrsBuilder.checkInput - " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_wkt") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }


    /**
     * Returns the editor text as it stands: untrimmed, and empty when no CRS was entered.
     */
    public String getCrsAsWkt() {
        return wktEditor.getText();
    }
        
    public JPanel getContentPane() {
        return this;
    }

    /**
     * Null or empty text skips validation and returns true. Any other text must parse as WKT, or
     * false is returned after the warning.
     */
    public boolean handleOkAction() {
        String wkt = wktEditor.getText();
        if (wkt != null && wkt.length() > 0) {
            if (!checkInput()) {
                return false;
            }
        }
        
        return true;
    }

    public boolean handleCancelAction() {
        return true;
    }

}
