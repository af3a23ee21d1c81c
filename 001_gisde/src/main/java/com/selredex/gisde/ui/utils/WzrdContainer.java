/*
 * A dialog that shows caller-supplied pages one at a time in a CardLayout. The user steps through
 * them with Back, Next/Finish and Cancel or with the Escape, Enter and Backspace keys. Each page
 * is asked through processNext, processBack or processCancel before the move and can return false
 * to block it. curPageIndex must stay in step with the card that CardLayout shows, since the code
 * moves both together. execute shows the dialog and returns submitted, which becomes true only
 * when the last page accepts Next.
 */
package com.selredex.gisde.ui.utils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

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

public class WzrdContainer extends JDialog
{
	private ArrayList<WzrdContainerItem> wzrdContent = new ArrayList<>();
	
	/**
	 * Index of the page now shown, kept equal to the visible card because next and previous are
	 * called with each change.
	 */
	private int curPageIndex = 0;
	
	private JPanel cardLayoutParent = new JPanel(new CardLayout());
	private JButton btnNext = new JButton("Next >");
	private JButton btnBack = new JButton("< Back");
	
	/**
	 * Set true only when the last page accepts Next; Back and Cancel set it false again.
	 */
	private boolean submitted = false;
	
	public WzrdContainer(String title, boolean modal, ArrayList<WzrdContainerItem> wzCont)
	{
		super((Frame) null, title, modal);
		initWizardContent(wzCont);
		
		// WHEN_IN_FOCUSED_WINDOW bindings fire whichever child in the dialog has focus, unless
		// that child binds the same key itself.
		InputMap inmap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
		this.getRootPane().getActionMap().put("esc", actionESC);
		
		inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		this.getRootPane().getActionMap().put("enter", actionEnter);
		
		inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "backspace");
		this.getRootPane().getActionMap().put("backspace", actionBackspace);
		
		// Must run after initWizardContent, because createButtonsPanel reads the page count to
		// choose the Next or Finish label.
		guiInit();
		this.setResizable(false);
		// The title-bar close button disposes the wizard, as Finish and Cancel do.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// With CardLayout, pack sizes the dialog to fit the largest page, so switching pages never
		// resizes it.
		pack();
	}
	
	Action actionESC = new AbstractAction()
    {
        public void actionPerformed(ActionEvent evt)
        {
            handleCancelAction();
        }
    };
    
    Action actionEnter = new AbstractAction()
    {
        public void actionPerformed(ActionEvent evt)
        {
            handleNextAction();
        }
    };
    
    Action actionBackspace = new AbstractAction()
    {
        public void actionPerformed(ActionEvent evt)
        {
            handleBackAction();
        }
    };
    
    //-------------------------------------------------------------------------
	
	private void initWizardContent(ArrayList<WzrdContainerItem> wzCont)
	{
		// A null list leaves the dialog with no pages, and the first Next then finishes at once.
		if (wzCont == null)
		{
			wzrdContent.clear();
			return;
		}
		
		// The caller's list is used directly, and the card names "p0", "p1" and so on follow its
		// order.
		wzrdContent = wzCont;
		curPageIndex = 0;
		for (int i = 0; i < wzrdContent.size(); i++)
		{
			WzrdContainerItem item = wzrdContent.get(i);
			cardLayoutParent.add(item.getContentPane(), "p"+i);
		}
	}
	
	private void guiInit()
	{
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));
		
		cardLayoutParent.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));
		contentPane.add(cardLayoutParent);
		
		JPanel btnPanel = createButtonsPanel();
		contentPane.add(btnPanel);
		setContentPane(contentPane);
	}
	
	private JPanel createButtonsPanel()
	{
		Font arial12p = new Font("Arial", Font.PLAIN, 12);
		Dimension d_80x21 = new Dimension(80, 21);
		
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.LINE_AXIS));
		
		btnPanel.add(Box.createHorizontalGlue());
		btnPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY),
				BorderFactory.createEmptyBorder(15, 15, 15, 15)));
		btnPanel.setBackground(new Color(255, 255, 255));
	    
		btnBack.setPreferredSize(d_80x21);
		btnBack.setFont(arial12p);
		btnBack.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				handleBackAction();
			}
		});
		// Starts disabled because the first page has nothing before it.
		btnBack.setEnabled(false);
		btnPanel.add(btnBack);
		btnPanel.add(Box.createHorizontalStrut(2));
	    
		// With zero or one page, the first Next already completes the wizard, so the label starts
		// as Finish.
		if ((wzrdContent == null) || (wzrdContent.size() <= 1))
			btnNext.setText("Finish");
		btnNext.setPreferredSize(d_80x21);
		btnNext.setFont(arial12p);
		btnNext.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				handleNextAction();
			}
		});
		btnPanel.add(btnNext);
		btnPanel.add(Box.createHorizontalStrut(2));
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setPreferredSize(d_80x21);
		btnCancel.setFont(arial12p);
		btnCancel.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				handleCancelAction();
			}
		});
		btnPanel.add(btnCancel);
		
		return btnPanel;
	}
	
	private void handleBackAction()
	{
		// The page is asked before the index check, so it can veto Back even on the first page.
		// A wizard without pages has no page to ask.
		WzrdContainerItem item = wzrdContent.isEmpty() ? null : wzrdContent.get(curPageIndex);
		if (item != null && item.processBack() == false)
			return;
		
		// Reached only after the page has allowed Back, so on the first page the call is a no-op.
		if (curPageIndex <= 0)
			return;
		
		curPageIndex--;
		((CardLayout) cardLayoutParent.getLayout()).previous(cardLayoutParent);
		submitted = false;
		
		if (curPageIndex <= 0)
			btnBack.setEnabled(false);
		
		// Any page reached by going back has a page after it, so the label always returns to Next.
		btnNext.setText("Next >");
	}
	
	private void handleNextAction()
	{
		WzrdContainerItem item = wzrdContent.isEmpty() ? null : wzrdContent.get(curPageIndex);
		if (item != null && item.processNext() == false)
			return;
		
		// On the last page this finishes; with no pages size-1 is -1 and index 0 also passes, so
		// the wizard closes with submitted true.
		if (curPageIndex >= (wzrdContent.size()-1))
		{
			submitted = true;
			this.dispose();
		}
		else
		{
			curPageIndex++;
			((CardLayout) cardLayoutParent.getLayout()).next(cardLayoutParent);
			
			// For example, with three pages, moving from index 1 to 2 reaches size-1 = 2 and
			// relabels the button Finish.
			if (curPageIndex == (wzrdContent.size()-1))
				btnNext.setText("Finish");
		}

		// Any accepted Next leaves a page behind the current one, so Back becomes usable.
		btnBack.setEnabled(true);
	}
	
	private void handleCancelAction()
	{
		// Cleared before the page is asked, so even a cancel the page refuses leaves submitted
		// false.
		submitted = false;
		
		WzrdContainerItem item = wzrdContent.isEmpty() ? null : wzrdContent.get(curPageIndex);
		if (item != null && item.processCancel() == false)
			return;
		
		this.dispose();
	}
	
	// Return TRUE if wizard succeeded
	public boolean execute()
	{
		// For a modal dialog this blocks until dispose, so the result reflects how the wizard
		// ended; a modeless dialog returns at once with false.
		this.setVisible(true);
		return submitted;
	}
	
	//-------------------------------------------------------------------------
}
