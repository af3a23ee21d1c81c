/*
 * Lets the user pick a font family, size, bold and italic, shows sample text in the chosen font,
 * and serves as content for DlgContainer. Every control's listener calls changeFont, which builds
 * selectedFont from the list value, the size text and the bold and italic fields, then applies it
 * to the preview. Those two fields mirror the check boxes and must be set before anything that
 * triggers changeFont. Both dialog actions return true, so the dialog always closes and the caller
 * reads getSelectedFont afterward.
 */
package com.selredex.gisde.ui.utils;

import com.selredex.gisde.I18nHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Typical home-made font choose. Contains all element.
 */
public class FontChooserPanel extends JPanel implements DlgContainerItem
{
    private JCheckBox jBoldCheckBox;
    private JList jFontList;
    private JComboBox jFontSizeComboBox;
    private JCheckBox jItalicCheckBox;
    private JScrollPane jScrollPane1;
    private JPanel jSettingsPanel;
    private JLabel jSizeLabel;
    private JTextArea jPreviewArea;
    private boolean bold = false;
    private boolean italic = false;
    /**
     * Stays null until changeFont first succeeds, as when no font families are available; a failed
     * update keeps the previous font.
     */
    private Font selectedFont;

    public FontChooserPanel()
    {
        initComponents();

        // List all fonts
        String []fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        // Selecting index 0 fires the list listener, so selectedFont becomes the first family,
        // plain, at the default size 16.
        if (fonts.length > 0)
        {
            jFontList.setListData(fonts);
            jFontList.setSelectedIndex(0);
        }
    }

    public FontChooserPanel(Font font)
    {
        initComponents();

        // List all fonts
        String []fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        if (fonts.length > 0)
        {
            jFontList.setListData(fonts);
            jFontList.setSelectedIndex(0);
        }

        // Set input font
        if (font != null)
        {
            // Runs after the first family is selected, so the given font overrides that default.
            setSelectedFont(font);
        }
    }

    private void initComponents()
    {
        jPreviewArea = new JTextArea();
        jScrollPane1 = new JScrollPane();
        jFontList = new JList();
        jSettingsPanel = new JPanel();
        jSizeLabel = new JLabel();
        jFontSizeComboBox = new JComboBox();
        jBoldCheckBox = new JCheckBox();
        jItalicCheckBox = new JCheckBox();

        Font arial12p = new Font("Arial", Font.PLAIN, 12);

        setLayout(new BorderLayout());

        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        jPreviewArea.setEditable(false);
        jPreviewArea.setBackground(new java.awt.Color(255, 255, 225));
        jPreviewArea.setAlignmentX(0.5F);
        jPreviewArea.setAlignmentY(0.5F);
        jPreviewArea.setText(" Aa Bb Cc Dd Ee Ff \n 0 1 2 3 4 5 6 7 8 9");
        JScrollPane scroll = new JScrollPane(jPreviewArea);
        scroll.setPreferredSize(new Dimension(300, 75));
        wrapper.add(scroll, BorderLayout.CENTER);
        add(wrapper, BorderLayout.SOUTH);

        // Fires on every selection change, including the ones made from code in the constructors
        // and setSelectedFont.
        jFontList.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent evt)
                {
                    jFontListValueChanged(evt);
                }
            });
        jFontList.setFont(arial12p);
        jScrollPane1.setViewportView(jFontList);
        jScrollPane1.setPreferredSize(new Dimension(300, 200));
        add(jScrollPane1, BorderLayout.CENTER);

        jSizeLabel.setText(I18nHelper.getLangResources().getString("fc_size")+":");
        jSizeLabel.setFont(arial12p);
        jSettingsPanel.add(jSizeLabel);

        // Editable so any size can be typed; text that is not an integer is rejected in
        // changeFont.
        jFontSizeComboBox.setEditable(true);
        jFontSizeComboBox.setModel(new DefaultComboBoxModel(
            new String[] { "6", "7", "8", "9", "10", "12", "14", "16", "18", "20", "22", "24", "28", "32", "36", "48", "54", "60", "72" }));
        // Index 7 is "16", the starting size.
        jFontSizeComboBox.setSelectedIndex(7);
        jFontSizeComboBox.setMinimumSize(new Dimension(70, 24));
        jFontSizeComboBox.setPreferredSize(new Dimension(70, 24));
        // Fires when a list entry is chosen, on Enter in the editor, and on setSelectedItem from
        // code.
        jFontSizeComboBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    jFontSizeComboBoxActionPerformed(evt);
                }
            });
        jSettingsPanel.add(jFontSizeComboBox);

        jBoldCheckBox.setText(I18nHelper.getLangResources().getString("fc_bold"));
        jBoldCheckBox.setFont(arial12p);
        jBoldCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jBoldCheckBox.setMargin(new Insets(0, 0, 0, 0));
        jBoldCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    jBoldCheckBoxActionPerformed(evt);
                }
            });
        jSettingsPanel.add(jBoldCheckBox);

        jItalicCheckBox.setText(I18nHelper.getLangResources().getString("fc_italic"));
        jItalicCheckBox.setFont(arial12p);
        jItalicCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jItalicCheckBox.setMargin(new Insets(0, 0, 0, 0));
        jItalicCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    jItalicCheckBoxActionPerformed(evt);
                }
            });
        jSettingsPanel.add(jItalicCheckBox);

        add(jSettingsPanel, BorderLayout.PAGE_START);
   }

    private void jItalicCheckBoxActionPerformed(ActionEvent evt)
    {
        // Action listeners run only on user clicks, since setSelected from code fires no action
        // event; that is why setSelectedFont writes the fields itself.
        italic = jItalicCheckBox.isSelected();
        changeFont();
    }

    private void jBoldCheckBoxActionPerformed(ActionEvent evt)
    {
        bold = jBoldCheckBox.isSelected();
        changeFont();
    }

    private void jFontListValueChanged(ListSelectionEvent evt)
    {
        changeFont();
    }

    private void jFontSizeComboBoxActionPerformed(ActionEvent evt)
    {
        changeFont();
    }

    private void changeFont()
    {
        try
        {
            String fontName = (String)jFontList.getSelectedValue();
            // Size text such as "abc" throws NumberFormatException here, before selectedFont
            // changes.
            int fontSize = Integer.parseInt((String)jFontSizeComboBox.getSelectedItem());
            int style = Font.PLAIN;
            // Styles are bit flags: bold and italic together give Font.BOLD | Font.ITALIC.
            if (bold)
                style |= Font.BOLD;
            if (italic)
                style |= Font.ITALIC;
            // With no selected family, as with an empty list, selectedFont is left unchanged.
            if ((fontName!=null) && (fontName.length()>0))
            {
                selectedFont = new Font(fontName, style, fontSize);
                jPreviewArea.setFont(selectedFont);
            }

        }
        catch (NumberFormatException ex)
        {
            // Invalid font size entered; nothing is applied.
            System.err.println("FontChooserPanel.changeFont - "+ex.toString());
        }
    }

    public Font getSelectedFont()
    {
        return selectedFont;
    }

    private void setSelectedFont(Font font)
    {
        try
        {
            String fontName = font.getFamily();
            int style = font.getStyle();
            // The style fields are set before the size and family, because selecting those runs
            // changeFont, which reads the fields to build the font.
            bold = ((style & Font.BOLD) == Font.BOLD);
            jBoldCheckBox.setSelected(bold);
            italic = ((style & Font.ITALIC) == Font.ITALIC);
            jItalicCheckBox.setSelected(italic);
            int fontSize = font.getSize();
            // Selected as text to match the combo's String items; a size not in the list, such as
            // 13, is still taken because the box is editable.
            jFontSizeComboBox.setSelectedItem(""+fontSize);

            // A family not in the list leaves the current selection, and so the current family,
            // unchanged; true scrolls the list to a match.
            jFontList.setSelectedValue(fontName, true);
        }
        catch (NumberFormatException ex)
        {
            System.err.println("FontChooserPanel.setSelectedFont - "+ex.toString());
        }
    }

    // DlgContainerItem implementation

    public JPanel getContentPane()
    {
        // The panel itself is the dialog content.
        return this;
    }

    public boolean handleOkAction()
    {
        // Both actions return true, so either button closes the dialog without any check.
        return true;
    }

    public boolean handleCancelAction()
    {
        return true;
    }


}
