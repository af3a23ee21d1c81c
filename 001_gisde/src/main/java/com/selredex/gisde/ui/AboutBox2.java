/*
 * Shows a modal, non-resizable about dialog with no owner frame: a language-specific logo image in
 * the centre and three localized text blocks below it. The constructor binds Escape to closing,
 * builds the content through guiInit, then fixes the size and packs, so the dialog's size comes
 * from the logo and the text pane's preferred size.
 */
package com.selredex.gisde.ui;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class AboutBox2 extends JDialog {
    
    public AboutBox2() {
        super((Frame) null, I18nHelper.getLangResources().getString("about"), true);
        
	// WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog whichever child has focus. actionESC is
	// already set here because field initializers run after super returns and before the rest of
	// the constructor body.
	InputMap inmap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
	getRootPane().getActionMap().put("esc", actionESC);
        
        guiInit();
        
        setResizable(false);
        pack();
    }
    
    
    Action actionESC = new AbstractAction() {
        public void actionPerformed(ActionEvent evt) {
            dispose();
        }
    };
    
    
    private void guiInit(){
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // Image logo
        ImageIcon imgLogo;
        // Only the Russian language gets the Russian logo; any other language value falls back to
        // the English image.
        if(I18nHelper.getLang()==I18nHelper.LANG_RU){
            imgLogo = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/about_gisde_ru.png");
        }else{
            imgLogo = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/about_gisde_en.png");
        }
        
        JLabel lblLogo = new JLabel(imgLogo);
        lblLogo.setVerticalAlignment(SwingConstants.CENTER);
        lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
        lblLogo.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
        
        contentPane.add(lblLogo, BorderLayout.CENTER);
        
        
        // Text info
        JTextPane txtPane = new JTextPane();
        txtPane.setPreferredSize(new Dimension(400, 140));
        // Matching the panel background and turning off editing make the pane read as static text
        // rather than an input field.
        txtPane.setBackground(contentPane.getBackground());
        txtPane.setFont(new Font("Tahoma", Font.PLAIN, 13));
        txtPane.setForeground(Color.DARK_GRAY);
        txtPane.setEditable(false);
        txtPane.setEnabled(true);
        // A leading newline and blank lines between the three resource strings give a top gap and
        // paragraph spacing.
        String txt = "\n";
        txt += I18nHelper.getLangResources().getString("about01");
        txt += "\n\n";
        txt += I18nHelper.getLangResources().getString("about02");
        txt += "\n\n";
        txt += I18nHelper.getLangResources().getString("about03");
        txtPane.setText(txt);
        
        contentPane.add(txtPane, BorderLayout.SOUTH);
        
        setContentPane(contentPane);
    }
    
}
