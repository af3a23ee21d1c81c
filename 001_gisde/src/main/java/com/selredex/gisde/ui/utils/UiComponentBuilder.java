/*
 * Builds small labelled Swing panels for forms. Each static method makes a BorderLayout JPanel
 * with a JLabel in the caller's font at a fixed height of 21 pixels. Where a control is passed in,
 * that same control is restyled in place and added, so the caller keeps its reference for reading
 * values. The align argument picks the layout: 0 puts the title to the west of the control and any
 * other value puts it above. The class holds no state, so calls can come in any order.
 */
package com.selredex.gisde.ui.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class UiComponentBuilder
{
	//-------------------------------------------------------------------------

	static public JPanel createGroupHeader(String title, int w, Font font)
	{
		JPanel header = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setFont(font);
		label.setPreferredSize(new Dimension(w, 21));
		header.add(label, BorderLayout.CENTER);
		// A one-pixel dark grey line along the bottom edge only (top, left, bottom, right = 0, 0,
		// 1, 0) underlines the header to set off the group below it.
		header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY));
		return header;
	}

	//-------------------------------------------------------------------------

	static public JPanel createTxtLabel(String text, int w, Font font)
	{
		JPanel pane = new JPanel(new BorderLayout());
		JLabel label = new JLabel(text);
		label.setFont(font);
		label.setPreferredSize(new Dimension(w, 21));
		pane.add(label, BorderLayout.CENTER);
		return pane;
	}

	//-------------------------------------------------------------------------

	static public JPanel createTitledTextField(String title, int titlew, Font titlef, JTextField txt, int txtw,
		int align)
	{
		JPanel pane = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setFont(titlef);
		// The caller sets the label width, but the height is always 21, a little less than the 25
		// used for the field.
		label.setPreferredSize(new Dimension(titlew, 21));
		// This overrides any font the caller set on the field, so caller styling must be applied
		// after this call.
		txt.setFont(new Font("Arial", Font.PLAIN, 12));
		txt.setPreferredSize(new Dimension(txtw, 25));
		// Only 0 gives the side-by-side layout; any other value, including negatives, stacks the
		// title above.
		if (align == 0)
		{
			pane.add(label, BorderLayout.WEST);
			pane.add(txt, BorderLayout.CENTER);
		}
		else
		{
			pane.add(label, BorderLayout.NORTH);
			pane.add(txt, BorderLayout.CENTER);
		}
		return pane;
	}

	//-------------------------------------------------------------------------

	static public JPanel createTitledComboBox(String title, int titlew, Font titlef, JComboBox cmb, int cmbw,
		int align)
	{
		JPanel pane = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setFont(titlef);
		label.setPreferredSize(new Dimension(titlew, 21));
		cmb.setFont(new Font("Arial", Font.PLAIN, 12));
		cmb.setPreferredSize(new Dimension(cmbw, 25));
		if (align == 0)
		{
			pane.add(label, BorderLayout.WEST);
			pane.add(cmb, BorderLayout.CENTER);
		}
		else
		{
			pane.add(label, BorderLayout.NORTH);
			pane.add(cmb, BorderLayout.CENTER);
		}
		return pane;
	}

	//-------------------------------------------------------------------------

	static public JPanel createTitledList(String title, int titlew, Font titlef, JList lst, int lstw, int lsth,
		int selmode)
	{
		JPanel pane = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setFont(titlef);
		label.setPreferredSize(new Dimension(titlew, 21));
		// The mode goes straight to the list's selection model and should be a ListSelectionModel
		// constant such as SINGLE_SELECTION.
		lst.getSelectionModel().setSelectionMode(selmode);
		lst.setFont(new Font("Arial", Font.PLAIN, 12));
		JScrollPane scroll =  new JScrollPane(lst);
		// The size is set on the scroll pane rather than the list, so a longer list scrolls inside
		// this box instead of growing the panel.
		scroll.setPreferredSize(new Dimension(lstw, lsth));
		// Unlike the other builders, this one takes no align argument and always puts the title
		// above the list.
		pane.add(label, BorderLayout.NORTH);
		pane.add(scroll, BorderLayout.CENTER);
		return pane;
	}

	//-------------------------------------------------------------------------

	static public JPanel createTitledTextArea(String title, int titlew, Font titlef, JTextArea ta, int taw, int tah,
		int align)
	{
		JPanel pane = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setFont(titlef);
		label.setPreferredSize(new Dimension(titlew, 21));
		ta.setFont(new Font("Arial", Font.PLAIN, 12));
		JScrollPane scroll =  new JScrollPane(ta);
		scroll.setPreferredSize(new Dimension(taw, tah));
		if (align == 0)
		{
			pane.add(label, BorderLayout.WEST);
			pane.add(scroll, BorderLayout.CENTER);
		}
		else
		{
			pane.add(label, BorderLayout.NORTH);
			pane.add(scroll, BorderLayout.CENTER);
		}
		return pane;
	}

	//-------------------------------------------------------------------------

	static public JPanel createTitledTxtFieldWithButton(String title, int titlew, Font titlef, JTextField txt, int txtw,
		int align, JButton btn)
	{
		JPanel pane = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setFont(titlef);
		label.setPreferredSize(new Dimension(titlew, 21));
		txt.setFont(new Font("Arial", Font.PLAIN, 12));
		txt.setPreferredSize(new Dimension(txtw, 25));
		// Any text already on the button is replaced with an ellipsis, and the button gets a fixed
		// 80 by 25 size.
		btn.setText(" ... ");
		btn.setFont(new Font("Arial", Font.BOLD, 11));
		btn.setPreferredSize(new Dimension(80, 25));
		if (align == 0)
		{
			pane.add(label, BorderLayout.WEST);
			pane.add(txt, BorderLayout.CENTER);
			pane.add(btn, BorderLayout.EAST);
		}
		else
		{
			pane.add(label, BorderLayout.NORTH);
			// The CENTER region of a BorderLayout holds one component, so the field and button
			// share a nested panel there to stay in one row under the title.
			JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.add(txt, BorderLayout.CENTER);
			wrapper.add(btn, BorderLayout.EAST);
			pane.add(wrapper, BorderLayout.CENTER);
		}
		return pane;
	}

	//-------------------------------------------------------------------------
}
