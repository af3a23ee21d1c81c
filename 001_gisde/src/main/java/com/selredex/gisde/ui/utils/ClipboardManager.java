/*
 * Puts text on the system clipboard and reads text back from it through the AWT toolkit. Writing
 * registers this object as the clipboard owner, and reading returns null whenever there is no text
 * to read.
 */
package com.selredex.gisde.ui.utils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Help plug-in functions on manipulation system clipboard.
 */
public class ClipboardManager implements ClipboardOwner
{

    /**
     * AWT calls this when other content replaces what this object put on the clipboard; nothing
     * here needs restoring.
     */
    public void lostOwnership(Clipboard aClipboard, Transferable aContents)
    {  
   /** Empty implementation */
    }  

    public void setSysClipboardContents(String aString)
    {
        StringSelection transferableStr = new StringSelection(aString);
        Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        sysClipboard.setContents(transferableStr, this);    
    }
  
    public String getSysClipboardContents()
    {
        Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = sysClipboard.getContents(this);
        // Content that is absent or is not plain text, such as an image, yields null rather than
        // an exception.
        boolean stringContents = ((contents != null) && 
                contents.isDataFlavorSupported(DataFlavor.stringFlavor));
        if (!stringContents) 
            return null;
        try 
        {
            return (String)contents.getTransferData(DataFlavor.stringFlavor);
        }
        catch (Exception ex) 
        {
            System.err.println("ClipboardManager.getSysClipboardContents - "+
                    ex.toString());
        }
        return null;
    }

}
