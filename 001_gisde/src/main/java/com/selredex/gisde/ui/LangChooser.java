/*
 * Shows a modal dialog for picking the application language from English or Russian and saves the
 * choice to a properties file in the user's home folder. The constructor binds Escape to closing
 * without saving, builds the combo box, label and OK button, then preselects the entry for the
 * current language. Pressing OK writes the selected entry's language code under the LANG key and
 * closes. The running language held by I18nHelper is not changed by this dialog.
 */
package com.selredex.gisde.ui;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.ui.utils.UiComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class LangChooser extends JDialog {
    
    /**
     * Holds ListElem items whose type field carries the language code; it is read both when
     * preselecting and when OK is pressed.
     */
    private JComboBox cmbLangs = null;
    
    public LangChooser() {
        super((Frame) null, I18nHelper.getLangResources().getString("applang"), true);
        
	// Escape disposes the dialog without touching the properties file, so it acts as cancel.
	InputMap inmap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
	getRootPane().getActionMap().put("esc", actionESC);
        
        // Настроить интерфейс...
        guiInit();
        
        // Отобразить текущую локализацию...
        initLangsListState();
        
        setResizable(false);
        pack();
    }
    
    
    Action actionESC = new AbstractAction() {
        public void actionPerformed(ActionEvent evt) {
            dispose();
        }
    };
    
    
    private void guiInit(){
	JPanel contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));
        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        
        // Языковой селектор...
        ArrayList<ListElem> model = new ArrayList<ListElem>();
        model.add(new ListElem(1, I18nHelper.LANG_EN, "English (EN)", null));
        model.add(new ListElem(2, I18nHelper.LANG_RU, "Русский (RU)", null));
        // The labels are fixed, not localized, so each language shows under its own name.
        cmbLangs = new JComboBox(model.toArray());
        
        // Панелька выбора языка...
        Font tahoma12p = new Font( "Tahoma", Font.PLAIN, 12);
        JPanel langSelectorPane = UiComponentBuilder.createTitledComboBox(
                I18nHelper.getLangResources().getString("aps_sellang")+":", 150, tahoma12p,
                cmbLangs, 400, 1);
        contentPane.add(langSelectorPane);
        
        // Разделительная полоса
        contentPane.add(Box.createVerticalStrut(10));
        
        // Лейбл с предупреждением...
        JPanel lblWrapper = new JPanel(new BorderLayout());
        JLabel lbl = new JLabel();
        lbl.setPreferredSize(new Dimension(400, 21));
        lbl.setFont(new Font( "Tahoma", Font.BOLD, 11));
        lbl.setText(I18nHelper.getLangResources().getString("aps_warning")+"!");
        lblWrapper.add(lbl, BorderLayout.CENTER);
        contentPane.add(lblWrapper);
        
        // Разделительная полоса
        contentPane.add(Box.createVerticalStrut(10));
        
        // Кнопка подтверждения
        JPanel btnWrapper = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton btnApply = new JButton("OK");
        btnApply.setPreferredSize(new Dimension(80, 21));
        btnApply.setFont(tahoma12p);
        btnApply.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // The combo box holds two items and starts with its first item selected, so a
                // selection is present here. The dialog closes whether or not saving succeeds.
                ListElem le = (ListElem)cmbLangs.getSelectedItem();
                updateLangProperty(le.type);
                dispose();
            }
        });
        btnWrapper.add(btnApply);
        contentPane.add(btnWrapper);
        
        setContentPane(contentPane);
    }
    
    
    /**
     * Установить текущую локальзацию в селекторе...
     */
    private void initLangsListState(){
        // If the current language matches no entry, the loop changes nothing and the first entry,
        // English, stays selected by default.
        int curLang = I18nHelper.getLang();
        int sz = cmbLangs.getItemCount();
        ListElem le;
        for(int i=0; i<sz; i++){
            le = (ListElem)cmbLangs.getItemAt(i);
            if(le.type == curLang){
                cmbLangs.setSelectedIndex(i);
                break;
            }
        }
    }
    
    /**
     * Изменить локализацию...
     */
    private void updateLangProperty(int lang){
        // Codes outside 1 to 2 are replaced by LANG_EN; for example, a code of 3 is saved as
        // English.
        if(lang<=0 || lang>2) lang = I18nHelper.LANG_EN;
        Properties props = new Properties();
        try{
            String path = System.getProperty("user.home")+File.separator+"properties.properties";
            File f = new File(path);
            // Creates an empty file when none exists, so the input stream below can open it; on an
            // existing file it does nothing.
            f.createNewFile();
            // Loading first and then storing the whole set keeps any other keys already in the
            // file; only LANG is replaced.
            try(FileInputStream in = new FileInputStream(f)){ props.load(in); }
            props.setProperty("LANG", ""+lang);
            try(FileOutputStream out = new FileOutputStream(f)){ props.store(out, null); }
        }catch(Exception ex){
            System.err.println("LangChooser.updateLangProperty - "+ex.toString());
        }
    }
}
