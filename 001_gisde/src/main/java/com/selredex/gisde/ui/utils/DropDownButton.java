package com.selredex.gisde.ui.utils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A button with a companion arrow button. The button itself fires its own action listeners; the
 * arrow shows the popup menu below the button.
 */
public class DropDownButton extends JButton
{
    private final JButton btnArrow;
    private final JPopupMenu popup;

    public DropDownButton(String text, Icon arrowIcon, JPopupMenu popup)
    {
        super(text);
        this.popup = popup;
        btnArrow = new JButton(arrowIcon);
        btnArrow.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DropDownButton.this.popup.show(DropDownButton.this, 0, DropDownButton.this.getHeight());
            }
        });
    }

    /**
     * Adds the button and then its arrow to the tool bar. The arrow takes the button's height, so
     * call this after the button's preferred size is set.
     */
    public void addToToolBar(JToolBar tb)
    {
        Dimension d = new Dimension(20, getPreferredSize().height);
        btnArrow.setPreferredSize(d);
        btnArrow.setMaximumSize(d);
        tb.add(this);
        tb.add(btnArrow);
    }
}
