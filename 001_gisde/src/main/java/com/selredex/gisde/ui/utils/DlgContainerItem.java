package com.selredex.gisde.ui.utils;

import javax.swing.JPanel;

/**
 * Common interface to work with dialogs in standard my DlgContainer
 * @see DlgContainer
 */
public interface DlgContainerItem {

    public JPanel getContentPane();
    /**
     * Return true to let DlgContainer close the dialog, or false to keep it open.
     */
    public boolean handleOkAction();
    public boolean handleCancelAction();
    
}
