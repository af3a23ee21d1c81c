/*
 * A text field whose document refuses text past a character limit, 10 unless a positive limit is
 * given. An insertion that would overflow keeps only its leading characters.
 */
package com.selredex.gisde.ui.utils;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*
 * Limited text field.
 */
public class LimitedTextField extends JTextField{

    private int maxNumOfChars = 10;

    public LimitedTextField()
    {
        updateDocument();
    }

    public LimitedTextField(int limit)
    {
        if (limit > 0)
            maxNumOfChars = limit;
        updateDocument();
    }

    private void updateDocument()
    {
        // A fresh document is installed, so any text already in the field is discarded when the
        // limit changes.
        LimitedDocument ld = new LimitedDocument();
        ld.maxNumOfChars = maxNumOfChars;
        setDocument(ld);
    }

    class LimitedDocument extends PlainDocument
    {
        public int maxNumOfChars = 10;

        //override
        public void insertString(int offs, String str, AttributeSet attributes)
                throws BadLocationException
        {
            if (str == null) return;
            // Room left in the document, wherever the insertion point is
            int room = maxNumOfChars - getLength();
            // Example: limit 10 with 8 characters present and "abcde" pasted inserts only "ab".
            int sz = ((str.length() > room) ? room : str.length());
            if (sz < 0) sz = 0;
            char[] text = new char[sz];
            for (int i = 0; i < sz; i++)
                text[i] = str.charAt(i);

            super.insertString(offs, new String(text ), attributes);
        }
    }

   public void setLimit(int limit)
    {
        // A zero or negative limit is ignored and keeps the current limit and text.
        if (limit <= 0) return;
        maxNumOfChars = limit;
        updateDocument();
    }

    public int getLimit()
    {
        return maxNumOfChars;
    }

}
