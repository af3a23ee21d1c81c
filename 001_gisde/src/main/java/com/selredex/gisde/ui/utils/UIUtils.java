package com.selredex.gisde.ui.utils;

import com.selredex.gisde.MainFrame;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Static helpers of the user interface: icons, dialog placement, file choosers, lenient number
 * parsing and date formatting.
 */
public final class UIUtils
{
    private UIUtils()
    {
    }

    /**
     * Loads an image from the class path. Absolute paths ("/com/...") are used as they are;
     * relative paths ("ui/img/x.png") resolve against MainFrame's package com.selredex.gisde, as
     * SettingsPane.searchResourcePath does. Returns null, and logs it, when there is no such
     * resource.
     */
    public static ImageIcon createImageIcon(String path)
    {
        URL url = MainFrame.class.getResource(path);
        if (url == null)
        {
            System.err.println("UIUtils.createImageIcon - resource not found: " + path);
            return null;
        }
        return new ImageIcon(url);
    }

    /** Centres an already packed window on the screen. */
    public static void dlgToScreenCenter(Window w)
    {
        w.setLocationRelativeTo(null);
    }

    /**
     * A chooser filter that accepts directories and files with one of the given extensions,
     * ignoring case.
     */
    public static FileFilter getFilterFor(String[] extensions, String description)
    {
        return new FileNameExtensionFilter(description, extensions);
    }

    /**
     * Shows a file chooser with the given filters, the first one selected. Mode 1 opens, mode 2
     * saves. Returns the chosen file, or null when the dialog is cancelled.
     */
    public static File getPathTo(Component parent, String title, int mode, ArrayList<FileFilter> filters)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        if (filters != null && !filters.isEmpty())
        {
            for (FileFilter ff : filters)
                chooser.addChoosableFileFilter(ff);
            chooser.setFileFilter(filters.get(0));
        }
        int retVal = (mode == 2) ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        if (retVal != JFileChooser.APPROVE_OPTION)
            return null;
        return chooser.getSelectedFile();
    }

    /** The trimmed text as an int, or defaultValue for null or text that is not an integer. */
    public static int strToInt(String s, int defaultValue)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }

    /** The trimmed text as a double, or defaultValue for null or text that is not a number. */
    public static double strToDouble(String s, double defaultValue)
    {
        try
        {
            return Double.parseDouble(s.trim());
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }

    /** Now, formatted with a SimpleDateFormat pattern such as "yyyy-MM-dd". */
    public static String getCurrentDateTime(String pattern)
    {
        return getDateTime(pattern, new Date());
    }

    /** The date formatted with a SimpleDateFormat pattern. */
    public static String getDateTime(String pattern, Date date)
    {
        return new SimpleDateFormat(pattern).format(date);
    }
}
