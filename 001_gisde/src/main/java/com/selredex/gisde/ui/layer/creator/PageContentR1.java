/*
 * Builds the first page of the new raster layer wizard. The page takes a layer title, a choice
 * between ESRI ASCII grid and GRASS ASCII grid, a target file picked through a file dialog, and
 * whether to load the layer afterwards. The chosen format decides which filter, dialog title and
 * extension the target button uses. processNext keeps the wizard on this page until the title,
 * format and target are all set. NewRasterLayerCreator reads the entries back through the public
 * getters when it writes the grid.
 */
package com.selredex.gisde.ui.layer.creator;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.LimitedTextField;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.ui.utils.UiComponentBuilder;
import com.selredex.gisde.ui.utils.WzrdContainerItem;
import com.selredex.gisde.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Built by NewRasterLayerCreator.createWzrdPages, which later reads the entries through this
 * class's public getters.
 */
class PageContentR1 extends JPanel implements WzrdContainerItem
{

    private NewRasterLayerCreator parent = null;
    private LimitedTextField txtLayerTitle = new LimitedTextField(16);
    private JComboBox cmbLayerFormat = new JComboBox();
    private JTextField txtLayerDs = new JTextField();
    private JCheckBox chkLoadToContext = new JCheckBox();
    /**
     * Width passed to all three titled component builders so the fields line up.
     */
    private int cmpWidth = 250;
    private Font arial12p = new Font("Arial", Font.PLAIN, 12);

    public PageContentR1(NewRasterLayerCreator parent)
    {
       this.parent = parent;
        setLayout(new BorderLayout());
        // Adding to NORTH keeps the form at its preferred height at the top of the page instead of
        // stretching it.
        add(createPageContent(), BorderLayout.NORTH);
    }

    private JPanel createPageContent()
    {
        JPanel pane = new JPanel();
        // PAGE_AXIS stacks the rows vertically, and the trailing glue takes up any extra height.
        pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
        pane.add(createHeader());
        pane.add(Box.createVerticalStrut(10));
        pane.add(UiComponentBuilder.createTitledTextField(
                "*" + I18nHelper.getLangResources().getString("mlc_ltitle") + ":", 
                150, arial12p, txtLayerTitle, cmpWidth, 1));
        pane.add(Box.createVerticalStrut(10));
        pane.add(createLayerFormatSelector());
        pane.add(Box.createVerticalStrut(10));
        pane.add(createLayerDsSelector());
        pane.add(Box.createVerticalStrut(15));
        pane.add(createLoadToContextPane());
        pane.add(Box.createVerticalGlue());
        return pane;
    }

    private JPanel createHeader()
    {
        JPanel pane = new JPanel(new GridLayout(2, 1));
        Dimension d_150x21 = new Dimension(150, 21);
        // The step count is fixed at 2, matching the two pages the creator builds.
        JLabel label1 = new JLabel(I18nHelper.getLangResources().getString("mlc_step") + " 1 " + 
                I18nHelper.getLangResources().getString("mlc_of") + " 2");
        label1.setPreferredSize(d_150x21);
        label1.setFont(new Font("Arial", Font.BOLD, 12));
        pane.add(label1);
        JLabel label2 = new JLabel(I18nHelper.getLangResources().getString("mlc_hint1") + ".");
        label2.setPreferredSize(d_150x21);
        label2.setFont(arial12p);
        pane.add(label2);
        return pane;
    }

    private JPanel createLayerFormatSelector()
    {
        ArrayList<ListElem> vec = new ArrayList<ListElem>();
        // Ids 1 and 2 are what handleSetDsAction switches on and what getLayerFormat returns; the
        // creator treats every id other than 1 as GRASS.
        vec.add(new ListElem(1, -1, "ESRI GRID", null));
        vec.add(new ListElem(2, -1, "Grass Grid", null));
        DefaultComboBoxModel model = new DefaultComboBoxModel(vec.toArray());
        cmbLayerFormat.setModel(model);
        JPanel pane = UiComponentBuilder.createTitledComboBox(
                "*" + I18nHelper.getLangResources().getString("mlc_ldfrm") + ":", 
                150, arial12p, cmbLayerFormat, cmpWidth, 1);
        return pane;
    }

    private JPanel createLayerDsSelector()
    {
        JButton btn = new JButton();
        // The button opens the file dialog for the currently selected format.
        btn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                handleSetDsAction();
            }
        });
        // Read-only, so the target path can only come from the file dialog, where the name is
        // checked and normalised.
        txtLayerDs.setEditable(false);
        JPanel pane = UiComponentBuilder.createTitledTxtFieldWithButton(
                "*" + I18nHelper.getLangResources().getString("mlc_ldtarget") + ":", 
                150, arial12p, txtLayerDs, cmpWidth, 1, btn);
        return pane;
    }

    /**
     * With no format selected, nothing happens. A cancelled or rejected choice returns null and
     * leaves the previous path in place. Changing the format afterwards does not clear a path
     * picked for the other format.
     */
    private void handleSetDsAction()
    {
        //show dialog to select or enter appropriate data source
        ListElem selElem = (ListElem) cmbLayerFormat.getSelectedItem();
        if (selElem == null)
        {
            return;
        }
        switch (selElem.id)
        {
            case 1: //Arc grid
                String path = getPathToEsriGrid();
                if (path != null)
                {
                    txtLayerDs.setText(path);
                }
                break;
            case 2: //Grass grid
                String grassPath = getPathToGrassGrid();
                if (grassPath != null)
                {
                    txtLayerDs.setText(grassPath);
                }
                break;
            // Only reached if the model gains an id other than 1 or 2.
            default:
                JOptionPane.showMessageDialog(this, 
                        I18nHelper.getLangResources().getString("info_dssupport") + "!", "Warning",
                        JOptionPane.WARNING_MESSAGE);
                break;
        }
    }

    /**
     * Takes the file name after the last separator of the canonical path, which must pass
     * Utils.isValidName. Spaces then become underscores, and the path goes through
     * Utils.addExtensionToFileName with "asc". For example, /data/my grid gives indx 5, name "my
     * grid" and path /data/my_grid before the extension step. An invalid name shows a warning and
     * throws; the catch turns that, or a failing getCanonicalPath, into null.
     */
    private String getPathToEsriGrid()
    {
        try
        {
            String[] ext = new String[]
            {
                "asc"
            };
            String path = null;
            FileFilter ff = UIUtils.getFilterFor(ext, "ASCII Arc Grid (*.asc)");
            ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
            vecff.add(ff);
            File file = UIUtils.getPathTo(this, 
                    I18nHelper.getLangResources().getString("info_newesri"), 
                    2, vecff);
            if (file != null)
            {
                int indx = file.getCanonicalPath().lastIndexOf(File.separator);
                String name = file.getCanonicalPath().substring(indx + 1);
                if (Utils.isValidName(name, false, true, false, true, true, true))
                {
                    name = name.replaceAll(" ", "_");
                    path = file.getCanonicalPath().substring(0, indx + 1) + name;
                    path = Utils.addExtensionToFileName(path, "asc");
                }
                else
                {
                    JOptionPane.showMessageDialog(this, 
                            I18nHelper.getLangResources().getString("info_fncheck") + "!", 
                            "Warning", JOptionPane.WARNING_MESSAGE);
                    // Thrown so the shared catch returns null instead of a path.
                    throw new Exception("File name is not valid!");
                }
            }
            return path;
        }
        catch (Exception ex)
        {
            System.err.println("NewRasterLayerCreator.getPathToEsriGrid - " + ex.toString());
        }
        return null;
    }

    /**
     * Same steps as getPathToEsriGrid, using the grass filter, dialog title and extension.
     */
    private String getPathToGrassGrid()
    {
        try
        {
            String[] ext = new String[]
            {
                "grass"
            };
            String path = null;
            FileFilter ff = UIUtils.getFilterFor(ext, "ASCII Grass Grid (*.grass)");
            ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
            vecff.add(ff);
            File file = UIUtils.getPathTo(this, 
                    I18nHelper.getLangResources().getString("info_newgrass"), 
                    2, vecff);
            if (file != null)
            {
                int indx = file.getCanonicalPath().lastIndexOf(File.separator);
                String name = file.getCanonicalPath().substring(indx + 1);
                if (Utils.isValidName(name, false, true, false, true, true, true))
                {
                    name = name.replaceAll(" ", "_");
                    path = file.getCanonicalPath().substring(0, indx + 1) + name;
                    path = Utils.addExtensionToFileName(path, "grass");
                }
                else
                {
                    JOptionPane.showMessageDialog(this, 
                            I18nHelper.getLangResources().getString("info_fncheck") + "!", 
                            "Warning", JOptionPane.WARNING_MESSAGE);
                    throw new Exception("File name is not valid!");
                }
            }
            return path;
        }
        catch (Exception ex)
        {
            System.err.println("NewRasterLayerCreator.getPathToGrassGrid - " + ex.toString());
        }
        return null;
    }

    private JPanel createLoadToContextPane()
    {
        JPanel pane = new JPanel(new BorderLayout());
        chkLoadToContext.setFont(arial12p);
        chkLoadToContext.setPreferredSize(new Dimension(150, 21));
        chkLoadToContext.setText(I18nHelper.getLangResources().getString("mlc_lload"));
        // Checked by default, so the new layer is loaded unless the user opts out.
        chkLoadToContext.setSelected(true);
        pane.add(chkLoadToContext, BorderLayout.CENTER);
        return pane;
    }

    /**
     * Checks run in the order title, format, target, and stop at the first failure with a single
     * message. A title made only of spaces counts as empty.
     */
    private boolean checkInput()
    {
        //check for empty title
        String str = txtLayerTitle.getText();
        if (str == null || str.trim().length() <= 0)
        {
            JOptionPane.showMessageDialog(this, 
                    I18nHelper.getLangResources().getString("err_ltitle") + "!",
                    "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        //check format id
        int index = cmbLayerFormat.getSelectedIndex();
        // getSelectedIndex gives -1 when nothing is selected.
        if (index < 0)
        {
            JOptionPane.showMessageDialog(this, 
                    I18nHelper.getLangResources().getString("err_ldformat") + "!",
                    "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        //check data source
        str = txtLayerDs.getText();
        if (str == null || str.trim().length() <= 0)
        {
            JOptionPane.showMessageDialog(this, 
                    I18nHelper.getLangResources().getString("err_ldset") + "!",
                    "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    public String getLayerTitle()
    {
        return txtLayerTitle.getText();
    }

    /**
     * Falls back to 1, ESRI GRID, when nothing is selected, matching the first combo item.
     */
    public int getLayerFormat()
    {
        ListElem elem = (ListElem) cmbLayerFormat.getSelectedItem();
        if (elem == null)
        {
            return 1; //default ESRI format
        }
        return elem.id;
        
    }

    /**
     * Returns the path as accepted from the file dialog, with spaces in the name replaced and the
     * extension applied.
     */
    public String getFileName()
    {
        return txtLayerDs.getText();
    }

    public boolean isLoadToContext()
    {
        return chkLoadToContext.isSelected();
    }

    @Override
    public JPanel getContentPane()
    {
        // The page itself serves as the wizard content.
        return this;
    }

    @Override
    public boolean processNext()
    {
       //called when "Next" button is clicked
        if (!checkInput())
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean processBack()
    {
        //called when "Back" button is clicked
        return true;
    }

    @Override
    public boolean processCancel()
    {
        //called when "Cancel" button is clicked
        return true;
    }
}
