/*
 * Builds a floatable horizontal toolbar of 30x30 icon buttons that act as shortcuts for the main
 * menu's edit commands. For each button, the matching menu item is fetched from the parent frame's
 * main menu by a name key, and clicking the button calls doClick on that item, so the menu item's
 * own listeners do the real work. Every button gets the same name as its menu item, which lets
 * getButtonByName find it later by that key. The three mode buttons are toggle buttons that are
 * also handed to ViewToolbar.addButtonToGroup; the rest are plain buttons, split into groups by
 * separators.
 */
package com.selredex.gisde.ui;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.MainFrame;
import com.selredex.gisde.ui.utils.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class EditToolbar extends JToolBar {
    /**
     * Used only to reach the main menu while the buttons are built.
     */
    private MainFrame parentFrame = null;
    
    public EditToolbar(MainFrame parentFrame){
        this.parentFrame = parentFrame;
        
        // Настроить свойства...
        initToolbar();
        
        // Добавить кнопки...
        addButtons();
    }
    
    
    /**
     * Rollover turns on hover highlighting of buttons; floatable lets the user drag the toolbar
     * out into its own window.
     */
    private void initToolbar(){
        // Настроить свойства...
        setRollover(true);
        setBorderPainted(true);
        setFloatable(true);
        setOrientation(JToolBar.HORIZONTAL); // горизонтальная ориентация
    }
    
    
    /**
     * Добавить кнопки
     */
    private void addButtons(){
        // One shared size object is used as both minimum and maximum for every button, so the
        // toolbar's layout can neither shrink nor stretch a button past 30x30; the preferred size
        // still comes from the icon.
        Dimension d_30x30 = new Dimension( 30, 30 );
        
        // Undo
        final JMenuItem jmiUndo = parentFrame.getMainMenu().getMenuItemByName("edit01");
        ImageIcon imgUndo = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/undo.png");
        JButton btnUndo = new JButton( imgUndo );
        btnUndo.setMinimumSize( d_30x30 );
        btnUndo.setMaximumSize( d_30x30 );
        // The component name matches the menu key, which is what getButtonByName searches on.
        btnUndo.setName("edit01");
        btnUndo.setToolTipText(I18nHelper.getLangResources().getString("undo"));
        btnUndo.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // doClick fires the menu item's action listeners as if the user had chosen it from
                // the menu, keeping one code path for menu and toolbar.
                if(jmiUndo!=null)jmiUndo.doClick();
            }
        } );
        // Buttons appear on the toolbar in the order add is called.
        add( btnUndo );
        
        // Redo
        final JMenuItem jmiRedo = parentFrame.getMainMenu().getMenuItemByName("edit02");
        ImageIcon imgRedo = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/redo.png");
        JButton btnRedo = new JButton( imgRedo );
        btnRedo.setMinimumSize( d_30x30 );
        btnRedo.setMaximumSize( d_30x30 );
        btnRedo.setName("edit02");
        btnRedo.setToolTipText(I18nHelper.getLangResources().getString("redo"));
        btnRedo.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(jmiRedo!=null)jmiRedo.doClick();
            }
        } );
        add( btnRedo );
        
        addSeparator();
        
        // Add features
        final JMenuItem jmiAddF = parentFrame.getMainMenu().getMenuItemByName("edit03");
        ImageIcon imgAddF = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/add-features.png");
        // A toggle button stays pressed after a click, showing which editing mode is active, and
        // still forwards each click to its menu item.
        JToggleButton btnAddF = new JToggleButton( imgAddF );
        btnAddF.setMinimumSize( d_30x30 );
        btnAddF.setMaximumSize( d_30x30 );
        btnAddF.setName("edit03");
        btnAddF.setToolTipText(I18nHelper.getLangResources().getString("addf"));
        btnAddF.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(jmiAddF!=null)jmiAddF.doClick();
            }
        } );
        // Passed to ViewToolbar.addButtonToGroup under the same key as its name, before it is
        // added to this toolbar.
        ViewToolbar.addButtonToGroup("edit03", btnAddF);
        add( btnAddF );
        
        // Capture features
        final JMenuItem jmiCaptureF = parentFrame.getMainMenu().getMenuItemByName("edit04");
        ImageIcon imgCaptureF = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/capture-features.png");
        JToggleButton btnCaptureF = new JToggleButton( imgCaptureF );
        btnCaptureF.setMinimumSize( d_30x30 );
        btnCaptureF.setMaximumSize( d_30x30 );
        btnCaptureF.setName("edit04");
        btnCaptureF.setToolTipText(I18nHelper.getLangResources().getString("capturef"));
        btnCaptureF.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(jmiCaptureF!=null)jmiCaptureF.doClick();
            }
        } );
        ViewToolbar.addButtonToGroup("edit04", btnCaptureF);
        add( btnCaptureF );
        
        // Move feature
        final JMenuItem jmiMoveF = parentFrame.getMainMenu().getMenuItemByName("edit05");
        ImageIcon imgMoveF = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/move-feature.png");
        JToggleButton btnMoveF = new JToggleButton( imgMoveF );
        btnMoveF.setMinimumSize( d_30x30 );
        btnMoveF.setMaximumSize( d_30x30 );
        btnMoveF.setName("edit05");
        btnMoveF.setToolTipText(I18nHelper.getLangResources().getString("movef"));
        btnMoveF.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(jmiMoveF!=null)jmiMoveF.doClick();
            }
        } );
        ViewToolbar.addButtonToGroup("edit05", btnMoveF);
        add( btnMoveF );
        
        addSeparator();
        
        // Cut feature
        final JMenuItem jmiCutF = parentFrame.getMainMenu().getMenuItemByName("edit07");
        ImageIcon imgCutF = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/cut-feature.png");
        JButton btnCutF = new JButton( imgCutF );
        btnCutF.setMinimumSize( d_30x30 );
        btnCutF.setMaximumSize( d_30x30 );
        btnCutF.setName("edit07");
        btnCutF.setToolTipText(I18nHelper.getLangResources().getString("cutf"));
        btnCutF.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(jmiCutF!=null)jmiCutF.doClick();
            }
        } );
        add( btnCutF );
        
        // Copy feature
        final JMenuItem jmiCopyF = parentFrame.getMainMenu().getMenuItemByName("edit06");
        ImageIcon imgCopyF = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/copy-feature.png");
        JButton btnCopyF = new JButton( imgCopyF );
        btnCopyF.setMinimumSize( d_30x30 );
        btnCopyF.setMaximumSize( d_30x30 );
        btnCopyF.setName("edit06");
        btnCopyF.setToolTipText(I18nHelper.getLangResources().getString("copyf"));
        btnCopyF.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(jmiCopyF!=null)jmiCopyF.doClick();
            }
        } );
        add( btnCopyF );
        
        // Paste feature
        final JMenuItem jmiPasteF = parentFrame.getMainMenu().getMenuItemByName("edit08");
        ImageIcon imgPasteF = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/paste-feature.png");
        JButton btnPasteF = new JButton( imgPasteF );
        btnPasteF.setMinimumSize( d_30x30 );
        btnPasteF.setMaximumSize( d_30x30 );
        btnPasteF.setName("edit08");
        btnPasteF.setToolTipText(I18nHelper.getLangResources().getString("pastef"));
        btnPasteF.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(jmiPasteF!=null)jmiPasteF.doClick();
            }
        } );
        add( btnPasteF );
        
        // Delete feature
        final JMenuItem jmiDeleteF = parentFrame.getMainMenu().getMenuItemByName("edit09");
        ImageIcon imgDeleteF = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/delete-feature.png");
        JButton btnDeleteF = new JButton( imgDeleteF );
        btnDeleteF.setMinimumSize( d_30x30 );
        btnDeleteF.setMaximumSize( d_30x30 );
        btnDeleteF.setName("edit09");
        btnDeleteF.setToolTipText(I18nHelper.getLangResources().getString("delf"));
        btnDeleteF.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(jmiDeleteF!=null)jmiDeleteF.doClick();
            }
        } );
        add( btnDeleteF );
        
        addSeparator();
        
        // Edit layer legend
        final JMenuItem jmiEditLeg = parentFrame.getMainMenu().getMenuItemByName("edit11");
        ImageIcon imgEditLeg = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/edit-layer-legend.png");
        JButton btnEditLeg = new JButton( imgEditLeg );
        btnEditLeg.setMinimumSize( d_30x30 );
        btnEditLeg.setMaximumSize( d_30x30 );
        btnEditLeg.setName("edit11");
        btnEditLeg.setToolTipText(I18nHelper.getLangResources().getString("layerleg"));
        btnEditLeg.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(jmiEditLeg!=null)jmiEditLeg.doClick();
            }
        } );
        add( btnEditLeg );
    }
    
    
    /**
     * Получить кнопку по её имени
     */
    public AbstractButton getButtonByName(final String name) {
        // A null name returns null here; without this check, name.equalsIgnoreCase below would
        // throw.
        if(name==null)return null;
        int sz = getComponentCount();
        Component cmp;
        // Scans only direct children of the toolbar, skips separators and anything that is not a
        // JButton or JToggleButton, and returns the first whose name equals the key ignoring case.
        // For example, "EDIT03" finds the add-features toggle button, while an unknown key falls
        // through to null.
        for(int i=0; i<sz; i++){
            cmp = getComponent(i);
            if(cmp instanceof JButton || cmp instanceof JToggleButton)
                if(name.equalsIgnoreCase(cmp.getName()))
                    return (AbstractButton)cmp;
        }
        return null;
    }
    
}
