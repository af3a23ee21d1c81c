/*
 * Builds a floating toolbar of 30x30 icon buttons that mirror existing entries of the parent
 * frame's main menu. For each entry, addButtons looks up the menu item by its name once, at
 * construction, and wires the button to click that item. The button's logic therefore stays with
 * the menu. Each button is given the same name as its menu item, so getButtonByName can find a
 * toolbar button by the menu name. The parent's main menu must already exist and be filled when
 * the constructor runs.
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
import javax.swing.SwingConstants;

/**
 * Панель инструментов проекта
 * 
 */
public class PrjToolbar  extends JToolBar {

    /**
     * Used only during construction, to reach the main menu; nothing reads it after addButtons
     * returns.
     */
    private MainFrame parentFrame = null;

    /**
     * The field must be assigned before addButtons runs, because addButtons dereferences it for
     * every button; initToolbar only sets toolbar flags, so its position is not critical.
     */
    public PrjToolbar(final MainFrame parentFrame) {
        super();
        this.parentFrame = parentFrame;
        initToolbar();
        addButtons();
    }

    /**
     * Rollover highlights buttons under the mouse, and a floatable toolbar can be dragged off into
     * its own window.
     */
    private void initToolbar() {
        setRollover(true);
        setBorderPainted(true);
        setFloatable(true);
        setOrientation(SwingConstants.HORIZONTAL);
    }

    /**
     * Every block follows the same pattern: look up the menu item, load the icon, fix the size,
     * set the name and localized tooltip, then forward clicks. Separators split the buttons into
     * three groups: project, layer and tools. Adding a button means repeating the pattern with a
     * menu name that exists.
     */
    private void addButtons() {
        // Setting both the minimum and maximum to this size stops the toolbar's layout from
        // stretching or squeezing the icon buttons.
        final Dimension d_30x30 = new Dimension(30,30);
        // New Project button
        final JMenuItem jmiNewPrj = parentFrame.getMainMenu().getMenuItemByName("file01");
        final ImageIcon imgNewPrj = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/new-project.png");
        final JButton btnNewPrj = new JButton(imgNewPrj);
        btnNewPrj.setMinimumSize(d_30x30);
        btnNewPrj.setMaximumSize(d_30x30);
        // This name must match the menu item's name, because getButtonByName and any caller that
        // pairs buttons with menu items rely on it.
        btnNewPrj.setName("file01");
        // Tooltip text comes from the language resource bundle, so switching the bundle localizes
        // it. The literal "..." suffix is appended outside the bundle.
        btnNewPrj.setToolTipText(I18nHelper.getLangResources().getString("newprj") + "...");
        btnNewPrj.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // doClick runs the menu item's own listeners, so the button does exactly what the
                // menu entry does. That includes doing nothing if the item is disabled.
                if (jmiNewPrj != null) jmiNewPrj.doClick();
            };
        });
        add(btnNewPrj);
        // Open project button
        final JMenuItem jmiOpenPrj = parentFrame.getMainMenu().getMenuItemByName("file02");
        final ImageIcon imgOpenPrj = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/open-project.png");
        final JButton btnOpenPrj = new JButton(imgOpenPrj);
        btnOpenPrj.setMinimumSize(d_30x30);
        btnOpenPrj.setMaximumSize(d_30x30);
        btnOpenPrj.setName("file02");
        btnOpenPrj.setToolTipText(I18nHelper.getLangResources().getString("openprj") + "...");
        btnOpenPrj.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jmiOpenPrj != null) jmiOpenPrj.doClick();
            };
        });
        add(btnOpenPrj);
        // Save project button
        final JMenuItem jmiSavePrj = parentFrame.getMainMenu().getMenuItemByName("file05");
        final ImageIcon imgSavePrj = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/save.png");
        final JButton btnSavePrj = new JButton(imgSavePrj);
        btnSavePrj.setMinimumSize(d_30x30);
        btnSavePrj.setMaximumSize(d_30x30);
        btnSavePrj.setName("file05");
        btnSavePrj.setToolTipText(I18nHelper.getLangResources().getString("saveprj"));
        btnSavePrj.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jmiSavePrj != null) jmiSavePrj.doClick();
            };
        });
        add(btnSavePrj);
        // Close project button
        final JMenuItem jmiClosePrj = parentFrame.getMainMenu().getMenuItemByName("file03");
        final ImageIcon imgClosePrj = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/close-project.png");
        final JButton btnClosePrj = new JButton(imgClosePrj);
        btnClosePrj.setMinimumSize(d_30x30);
        btnClosePrj.setMaximumSize(d_30x30);
        btnClosePrj.setName("file03");
        btnClosePrj.setToolTipText(I18nHelper.getLangResources().getString("closeprj"));
        btnClosePrj.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jmiClosePrj != null) jmiClosePrj.doClick();
            };
        });
        add(btnClosePrj);
        // Visually separates the project commands from the layer commands that follow.
        addSeparator();
        // Add Raster layer button
        final JMenuItem jmiAddRaster = parentFrame.getMainMenu().getMenuItemByName("layer04");
        final ImageIcon imgAddRaster = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/add-raster-layer.png");
        final JButton btnAddRaster = new JButton(imgAddRaster);
        btnAddRaster.setMinimumSize(d_30x30);
        btnAddRaster.setMaximumSize(d_30x30);
        btnAddRaster.setName("layer04");
        btnAddRaster.setToolTipText(I18nHelper.getLangResources().getString("addrasterl") + "...");
        btnAddRaster.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jmiAddRaster != null) jmiAddRaster.doClick();
            };
        });
        add(btnAddRaster);
        // Add Vector layer button
        final JMenuItem jmiAddVector = parentFrame.getMainMenu().getMenuItemByName("layer03");
        final ImageIcon imgAddVector = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/add-vector-layer.png");
        final JButton btnAddVector = new JButton(imgAddVector);
        btnAddVector.setMinimumSize(d_30x30);
        btnAddVector.setMaximumSize(d_30x30);
        btnAddVector.setName("layer03");
        // The " (Shape File)..." suffix is a fixed string, not taken from the resource bundle, so
        // it stays the same in every language.
        btnAddVector.setToolTipText(I18nHelper.getLangResources().getString("addvecl") + " (Shape File)...");
        btnAddVector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jmiAddVector != null) jmiAddVector.doClick();
            };
        });
        add(btnAddVector);
        // Add PostGIS layer button
        final JMenuItem jmiAddPostgis = parentFrame.getMainMenu().getMenuItemByName("layer05");
        final ImageIcon imgAddPostgis = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/add-postgis-layer.png");
        final JButton btnAddPostgis = new JButton(imgAddPostgis);
        btnAddPostgis.setMinimumSize(d_30x30);
        btnAddPostgis.setMaximumSize(d_30x30);
        btnAddPostgis.setName("layer05");
        btnAddPostgis.setToolTipText(I18nHelper.getLangResources().getString("addpostgisl") + "...");
        btnAddPostgis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jmiAddPostgis != null) jmiAddPostgis.doClick();
            };
        });
        add(btnAddPostgis);
        // Delete layer button
        final JMenuItem jmiDelLayer = parentFrame.getMainMenu().getMenuItemByName("layer06");
        final ImageIcon imgDelLayer = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/delete-layer.png");
        final JButton btnDelLayer = new JButton(imgDelLayer);
        btnDelLayer.setMinimumSize(d_30x30);
        btnDelLayer.setMaximumSize(d_30x30);
        btnDelLayer.setName("layer06");
        btnDelLayer.setToolTipText(I18nHelper.getLangResources().getString("dellayer"));
        btnDelLayer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jmiDelLayer != null) jmiDelLayer.doClick();
            };
        });
        add(btnDelLayer);
        // Starts the last group, map query and attribute table, mirroring the "tools" menu
        // entries.
        addSeparator();
        // Map query button
        final JMenuItem jmiMapQuery = parentFrame.getMainMenu().getMenuItemByName("tools03");
        final ImageIcon imgMapQuery = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/map-query.png");
        final JButton btnMapQuery = new JButton(imgMapQuery);
        btnMapQuery.setMinimumSize(d_30x30);
        btnMapQuery.setMaximumSize(d_30x30);
        btnMapQuery.setName("tools03");
        btnMapQuery.setToolTipText(I18nHelper.getLangResources().getString("mapquery") + "...");
        btnMapQuery.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jmiMapQuery != null) jmiMapQuery.doClick();
            };
        });
        add(btnMapQuery);
        // Attributes Table button
        final JMenuItem jmiAttrsTbl = parentFrame.getMainMenu().getMenuItemByName("tools05");
        final ImageIcon imgAttrsTbl = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/attribute-table.png");
        final JButton btnAttrsTbl = new JButton(imgAttrsTbl);
        btnAttrsTbl.setMinimumSize(d_30x30);
        btnAttrsTbl.setMaximumSize(d_30x30);
        btnAttrsTbl.setName("tools05");
        btnAttrsTbl.setToolTipText(I18nHelper.getLangResources().getString("attrstbl") + "...");
        btnAttrsTbl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jmiAttrsTbl != null) jmiAttrsTbl.doClick();
            };
        });
        add(btnAttrsTbl);
    }

    
    /**
     * Looks only at the toolbar's direct children, in the order they were added, and returns the
     * first plain or toggle button whose name matches, ignoring case. For example, "FILE05"
     * returns the save button. Null input returns null right away. Toggle buttons are accepted
     * even though addButtons adds none.
     */
    public AbstractButton getButtonByName(final String name) {
        if (name == null) return null;
        final int sz = getComponentCount();
        for (int i = 0; i < sz; i++) {
            final Component cmp = getComponent(i);
            // Separators are not buttons, so the type test skips them. An unnamed button has a
            // null name, so equalsIgnoreCase returns false and it is never matched.
            if ((cmp instanceof JButton || cmp instanceof JToggleButton) && name.equalsIgnoreCase(cmp.getName()))
                return (AbstractButton) cmp;
        }
        // Reached when no button has the name, including any name whose menu lookup failed but
        // whose button was still added, which would in fact match.
        return null;
    }

}// PrjToolbar class
