/*
 * Builds a vertical, floatable toolbar of 30x30 icon buttons whose clicks are passed to the
 * main-menu item with the same id, so each button runs the menu item's own handler. Mode buttons
 * (pan, zoom in, zoom out, select, attributes, distance) are JToggleButtons. They are registered
 * in a static ButtonGroup and a static id-to-button map, so at most one is pressed at a time.
 * One-shot commands are plain JButtons and stay outside both. The parent frame's main menu must
 * already exist when the constructor runs, because items are looked up while the buttons are
 * built.
 */
package com.selredex.gisde.ui;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.MainFrame;
import com.selredex.gisde.ui.utils.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Main view toolbar
 */
public class ViewToolbar extends JToolBar {
    /**
     * Static, so it is shared by every ViewToolbar instance. Toggles from any toolbar built in
     * this JVM join this one group, and pressing one clears the selection of all the others.
     */
    public static ButtonGroup buttonStateGroup = new ButtonGroup();
    /**
     * Keyed by menu id such as "view01" and holding the toggle for that id. put replaces an
     * earlier entry with the same id, so the map keeps only the latest button registered for each
     * id.
     */
    public static HashMap<String, JToggleButton> buttonToMenuMap = new HashMap<>();

    /**
     * Assigned once in the constructor and read only by addButtons, to reach the main menu for
     * item lookups.
     */
    private MainFrame parentFrame = null;

    /**
     * Creates new main view toolbar
     *
     * @param parentFrame
     */
    public ViewToolbar(MainFrame parentFrame) {
        // initToolbar runs before addButtons, so buttons are added to an already vertical toolbar.
        // parentFrame is stored first because addButtons dereferences it; a null frame makes
        // addButtons throw NullPointerException.
        super();
        this.parentFrame = parentFrame;
        initToolbar();
        addButtons();
    }

    /**
     * Initialize toolbar
     */
    private void initToolbar() {
        setRollover(true);
        setBorderPainted(true);
        setFloatable(true);
        // In vertical orientation buttons stack top to bottom, and addSeparator draws separators
        // across the column.
        setOrientation(SwingConstants.VERTICAL);
    }

    /**
     * Add buttons to toolbar
     */
    private void addButtons() {
        // One Dimension is used as both minimum and maximum size for every button. This pins each
        // button to a 30x30 pixel box instead of letting it stretch to the toolbar width.
        Dimension d_30x30 = new Dimension(30, 30);

        // The lookup happens once, at construction. If the menu has no item with this name, the
        // reference stays null and the button's listener does nothing. Each listener captures its
        // item as an effectively final local.
        JMenuItem jmiPan = parentFrame.getMainMenu().getMenuItemByName("view01");
        // The icon path is a classpath resource, resolved through UIUtils.createImageIcon.
        ImageIcon imgPan = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/pan.png");
        JToggleButton btnPan = new JToggleButton(imgPan);
        btnPan.setMinimumSize(d_30x30);
        btnPan.setMaximumSize(d_30x30);
        btnPan.setName("view01");
        btnPan.setToolTipText(I18nHelper.getLangResources().getString("pan"));
        btnPan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiPan != null) {
                    // doClick fires the menu item's action listeners as if the user had chosen it,
                    // so the toolbar and the menu share one code path for each command.
                    jmiPan.doClick();
                }
            }
        });
        // The button joins the group before setSelected(true). Pan therefore becomes the group's
        // selection and is the starting mode. setSelected fires no ActionEvent, so the pan menu
        // item is not clicked at startup.
        addButtonToGroup("view01", btnPan);
        btnPan.setSelected(true);
        add(btnPan);

        addSeparator();

        JMenuItem jmiZoomIn = parentFrame.getMainMenu().getMenuItemByName("view02");
        ImageIcon imgZoomIn = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/zoom-in.png");
        JToggleButton btnZoomIn = new JToggleButton(imgZoomIn);
        btnZoomIn.setMinimumSize(d_30x30);
        btnZoomIn.setMaximumSize(d_30x30);
        btnZoomIn.setName("view02");
        btnZoomIn.setToolTipText(I18nHelper.getLangResources().getString("zoomin"));
        btnZoomIn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiZoomIn != null) {
                    jmiZoomIn.doClick();
                }
            }
        });
        // Joining the group means pressing zoom in releases whichever mode toggle was pressed
        // before, for example pan.
        addButtonToGroup("view02", btnZoomIn);
        add(btnZoomIn);

        JMenuItem jmiZoomOut = parentFrame.getMainMenu().getMenuItemByName("view03");
        ImageIcon imgZoomOut = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/zoom-out.png");
        JToggleButton btnZoomOut = new JToggleButton(imgZoomOut);
        btnZoomOut.setMinimumSize(d_30x30);
        btnZoomOut.setMaximumSize(d_30x30);
        btnZoomOut.setName("view03");
        btnZoomOut.setToolTipText(I18nHelper.getLangResources().getString("zoomout"));
        btnZoomOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiZoomOut != null) {
                    jmiZoomOut.doClick();
                }
            }
        });
        addButtonToGroup("view03", btnZoomOut);
        add(btnZoomOut);

        JMenuItem jmiZoomToLayer = parentFrame.getMainMenu().getMenuItemByName("view05");
        ImageIcon imgZoomToLayer = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/zoom-to-layer.png");
        // A JButton, not a toggle, so it keeps no pressed state and stays out of the group and the
        // map. addButtonToGroup only accepts JToggleButton.
        JButton btnZoomToLayer = new JButton(imgZoomToLayer);
        btnZoomToLayer.setMinimumSize(d_30x30);
        btnZoomToLayer.setMaximumSize(d_30x30);
        btnZoomToLayer.setName("view05");
        btnZoomToLayer.setToolTipText(I18nHelper.getLangResources().getString("zoomtoactive"));
        btnZoomToLayer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiZoomToLayer != null) {
                    jmiZoomToLayer.doClick();
                }
            }
        });
        add(btnZoomToLayer);

        JMenuItem jmiUnzoom = parentFrame.getMainMenu().getMenuItemByName("view06");
        ImageIcon imgUnzoom = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/unzoom.png");
        JButton btnUnzoom = new JButton(imgUnzoom);
        btnUnzoom.setMinimumSize(d_30x30);
        btnUnzoom.setMaximumSize(d_30x30);
        btnUnzoom.setName("view06");
        btnUnzoom.setToolTipText(I18nHelper.getLangResources().getString("zoomtofull"));
        btnUnzoom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiUnzoom != null) {
                    jmiUnzoom.doClick();
                }
            }
        });
        add(btnUnzoom);

        addSeparator();

        // The order of add calls sets the on-screen order, not the ids. For example, view11 is
        // added before view09 further down.
        JMenuItem jmiSelect = parentFrame.getMainMenu().getMenuItemByName("view07");
        ImageIcon imgSelect = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/select-features.png");
        JToggleButton btnSelect = new JToggleButton(imgSelect);
        btnSelect.setMinimumSize(d_30x30);
        btnSelect.setMaximumSize(d_30x30);
        btnSelect.setName("view07");
        btnSelect.setToolTipText(I18nHelper.getLangResources().getString("self"));
        btnSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiSelect != null) {
                    jmiSelect.doClick();
                }
            }
        });
        // Select is a mode in the same group, so choosing it releases pan or either zoom toggle.
        addButtonToGroup("view07", btnSelect);
        add(btnSelect);

        JMenuItem jmiZoomToSel = parentFrame.getMainMenu().getMenuItemByName("view08");
        ImageIcon imgZoomToSel = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/zoom-to-selection.png");
        JButton btnZoomToSel = new JButton(imgZoomToSel);
        btnZoomToSel.setMinimumSize(d_30x30);
        btnZoomToSel.setMaximumSize(d_30x30);
        btnZoomToSel.setName("view08");
        btnZoomToSel.setToolTipText(I18nHelper.getLangResources().getString("zoomtosel"));
        btnZoomToSel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiZoomToSel != null) {
                    jmiZoomToSel.doClick();
                }
            }
        });
        add(btnZoomToSel);

        JMenuItem jmiViewSelAttrs = parentFrame.getMainMenu().getMenuItemByName("view11");
        ImageIcon imgViewSelAttrs = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/view-sel-attributes.png");
        JButton btnViewSelAttrs = new JButton(imgViewSelAttrs);
        btnViewSelAttrs.setMinimumSize(d_30x30);
        btnViewSelAttrs.setMaximumSize(d_30x30);
        btnViewSelAttrs.setName("view11");
        btnViewSelAttrs.setToolTipText(I18nHelper.getLangResources().getString("selfattrs"));
        btnViewSelAttrs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiViewSelAttrs != null) {
                    jmiViewSelAttrs.doClick();
                }
            }
        });
        add(btnViewSelAttrs);

        JMenuItem jmiClearSel = parentFrame.getMainMenu().getMenuItemByName("view09");
        ImageIcon imgClearSel = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/clear-selection.png");
        JButton btnClearSel = new JButton(imgClearSel);
        btnClearSel.setMinimumSize(d_30x30);
        btnClearSel.setMaximumSize(d_30x30);
        btnClearSel.setName("view09");
        btnClearSel.setToolTipText(I18nHelper.getLangResources().getString("clearsel"));
        btnClearSel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiClearSel != null) {
                    jmiClearSel.doClick();
                }
            }
        });
        add(btnClearSel);

        addSeparator();

        JMenuItem jmiViewAttrs = parentFrame.getMainMenu().getMenuItemByName("view10");
        ImageIcon imgViewAttrs = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/view-attributes.png");
        JToggleButton btnViewAttrs = new JToggleButton(imgViewAttrs);
        btnViewAttrs.setMinimumSize(d_30x30);
        btnViewAttrs.setMaximumSize(d_30x30);
        btnViewAttrs.setName("view10");
        btnViewAttrs.setToolTipText(I18nHelper.getLangResources().getString("fattrs"));
        btnViewAttrs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiViewAttrs != null) {
                    jmiViewAttrs.doClick();
                }
            }
        });
        // The attributes toggle shares the group with the view modes, so pressing it deselects the
        // current mode, such as pan, and vice versa.
        addButtonToGroup("view10", btnViewAttrs);
        // The button was just created unselected, so this call leaves its state as it is.
        btnViewAttrs.setSelected(false);
        add(btnViewAttrs);

        addSeparator();

        JMenuItem jmiDistance = parentFrame.getMainMenu().getMenuItemByName("analysis01");
        ImageIcon imgDistance = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/measure-distance.png");
        JToggleButton btnDistance = new JToggleButton(imgDistance);
        btnDistance.setMinimumSize(d_30x30);
        btnDistance.setMaximumSize(d_30x30);
        btnDistance.setName("analysis01");
        btnDistance.setToolTipText(I18nHelper.getLangResources().getString("measuredist"));
        btnDistance.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiDistance != null) {
                    jmiDistance.doClick();
                }
            }
        });
        // The distance tool is also in the shared group, so the map holds seven entries at most:
        // view01, view02, view03, view07, view10 and analysis01.
        addButtonToGroup("analysis01", btnDistance);
        add(btnDistance);

        JMenuItem jmiArea = parentFrame.getMainMenu().getMenuItemByName("analysis06");
        ImageIcon imgArea = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/measure-sel-feat.png");
        JButton btnArea = new JButton(imgArea);
        btnArea.setMinimumSize(d_30x30);
        btnArea.setMaximumSize(d_30x30);
        btnArea.setName("analysis06");
        btnArea.setToolTipText(I18nHelper.getLangResources().getString("measuresf"));
        btnArea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jmiArea != null) {
                    jmiArea.doClick();
                }
            }
        });
        // Last button in the column, with no separator after it.
        add(btnArea);
    }

    /**
     * Add button to button group
     *
     * @param id
     * @param btn
     */
    public static void addButtonToGroup(String id, JToggleButton btn) {
        // ButtonGroup.add keeps an already-selected button selected only when the group has no
        // selection yet; otherwise it clears that button. This is why the constructor selects pan
        // only after registering it.
        buttonStateGroup.add(btn);
        // The same id and button pair feeds the shared map.
        buttonToMenuMap.put(id, btn);
    }

    /**
     * Get button in toolbar by name
     *
     * @param name
     * @return
     */
    public AbstractButton getButtonByName(String name) {
        // Guards the equalsIgnoreCase call below, which would throw on a null receiver.
        if (name == null) {
            return null;
        }
        // Only direct children of this toolbar are scanned. Separators fail the instanceof test
        // and are skipped.
        int sz = this.getComponentCount();
        for (int i = 0; i < sz; i++) {
            Component cmp = this.getComponent(i);
            // Matching ignores case, so "VIEW01" finds the pan button. A child with no name gives
            // getName() null, and equalsIgnoreCase(null) returns false. The first match in add
            // order wins.
            if ((cmp instanceof JButton || cmp instanceof JToggleButton) && name.equalsIgnoreCase(cmp.getName())) {
                return (AbstractButton) cmp;
            }
        }
        // Reached when no button has that name, so callers must handle null.
        return null;
    }
}
