/*
 * Shows a DlgContainerItem's panel in a dialog with OK and Cancel buttons, also bound to Enter and
 * Escape, and lets the item decide whether each action may close it. OK and Enter go through
 * handleOkAction, Cancel and Escape through handleCancelAction. The dialog is disposed only when
 * the item returns true, and only an accepted OK sets submitted. execute shows the dialog and
 * reports submitted, which reflects the user's choice only when modal, since setVisible then
 * blocks until dispose.
 */
package com.selredex.gisde.ui.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Standard container model form editor
 * @see DlgContainerItem
 */
public class DlgContainer extends JDialog{

    private DlgContainerItem content = null;
    private boolean submitted = false;

    public DlgContainer(String title, boolean modal, DlgContainerItem content) 
    {
        super((Frame)null, title, modal);
        // Content must be non-null: guiInit, called below, reads its panel.
        this.content = content;        
        
        // Bind "Esc" and "Enter" actions
        InputMap inmap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // WHEN_IN_FOCUSED_WINDOW lets these keys work whichever child component has focus.
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        // actionESC and actionEnter are field initializers, which run before this constructor
        // body, so they are already set here.
        getRootPane().getActionMap().put("esc", actionESC);
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        getRootPane().getActionMap().put("enter", actionEnter);

        guiInit();
        
        setResizable(false);
        // The title-bar close button disposes the dialog, as OK and Cancel do, instead of only
        // hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // pack sizes the dialog to the item's panel plus the button row.
        pack();
    }

// Inner Classes
    
// ESC action
    Action actionESC = new AbstractAction ()
       {
           public void actionPerformed(ActionEvent evt)
           {                        
               handleCancelAction();         
           }
       };

// Enter action
    Action actionEnter = new AbstractAction ()
       {
           public void actionPerformed(ActionEvent evt)
           {                        
               handleOkAction();          
           }
       };
  
    private void guiInit()
    {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));
                
        JPanel pane = content.getContentPane();
        // Replaces any border the item's own panel had.
        pane.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        contentPane.add(pane);
        
        JPanel btnPanel = createButtonsPanel();
        contentPane.add(btnPanel);

        setContentPane(contentPane);
    }

// Create buttons block    
    private JPanel createButtonsPanel()
    {
        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.LINE_AXIS));  
        // The leading glue pushes both buttons to the right edge.
        btnPanel.add(Box.createHorizontalGlue());
        btnPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY),
            BorderFactory.createEmptyBorder(15, 15, 15, 15)));
        btnPanel.setBackground(new java.awt.Color(255, 255, 255));

        JButton btnOK = new JButton("OK");
        btnOK.setPreferredSize(new Dimension(80, 21));
        btnOK.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
        btnOK.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){                            
                    handleOkAction();                            
                }
            });
        btnPanel.add(btnOK);
        btnPanel.add(Box.createHorizontalStrut(2));
        JButton btnCancel = new JButton("Cancel");
        btnCancel.setPreferredSize(new Dimension(80, 21));
        btnCancel.setFont(new java.awt.Font("Arial", Font.PLAIN, 12));
        btnCancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){                            
                    handleCancelAction();
                }
            });
        btnPanel.add(btnCancel);

        return btnPanel;
    }


// Handle ok action
    private void handleOkAction()
    {
        // content must implement DlgContainerItem
        submitted = false;
        // submitted is cleared first so a vetoed OK leaves it false; dispose ends the blocking
        // setVisible in execute.
        if (content.handleOkAction())
        {
            submitted = true;
            dispose();
        }
    }

// Handle cancel action
    private void handleCancelAction()
    {
        // content must implement DlgContainerItem
        submitted = false;
        // Returning false keeps the dialog open; submitted stays false either way.
        if (content.handleCancelAction())
        {
            dispose();
        }
    }

// Main interface function
    public boolean execute() {
        // For a non-modal dialog this returns at once, before the user acts.
        setVisible(true);
        return submitted;
    }

// Access function
    public JPanel getDlgContentPane(){
        return content.getContentPane();
    }

}
