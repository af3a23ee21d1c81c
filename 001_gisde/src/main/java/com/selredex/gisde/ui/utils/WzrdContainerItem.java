/*
 * A wizard page that supplies its panel and returns false from any process method to stop that
 * move.
 */
package com.selredex.gisde.ui.utils;

import javax.swing.JPanel;

public interface WzrdContainerItem
{
	public JPanel getContentPane();
	public boolean processNext();
	public boolean processBack();
	public boolean processCancel();
}
