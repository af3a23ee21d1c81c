package com.selredex.gisde;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The application language. The choice is read once at start from the file that LangChooser
 * writes (${user.home}/properties.properties, key LANG), so a new choice takes effect at the next
 * start. Until setLang() runs the language is English.
 */
public final class I18nHelper
{
    public static final int LANG_EN = 1;
    public static final int LANG_RU = 2;

    /** Bundles com/selredex/gisde/i18n/lang_en.properties and lang_ru.properties (UTF-8). */
    private static final String BUNDLE_NAME = "com.selredex.gisde.i18n.lang";

    private static int lang = LANG_EN;
    private static ResourceBundle langResources = null;

    private I18nHelper()
    {
    }

    /**
     * Reads LANG from the user's properties.properties. A missing file, key or unknown value
     * gives English.
     */
    public static void setLang()
    {
        int newLang = LANG_EN;
        File f = new File(System.getProperty("user.home") + File.separator + "properties.properties");
        if (f.isFile())
        {
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(f))
            {
                props.load(in);
                String value = props.getProperty("LANG");
                if (value != null && Integer.parseInt(value.trim()) == LANG_RU) newLang = LANG_RU;
            }
            catch (Exception ex)
            {
                System.err.println("I18nHelper.setLang - " + ex.toString());
            }
        }
        lang = newLang;
        langResources = null;
    }

    public static int getLang()
    {
        return lang;
    }

    /**
     * The current language's strings, loaded on first use.
     */
    public static ResourceBundle getLangResources()
    {
        if (langResources == null)
        {
            Locale locale = (lang == LANG_RU) ? Locale.forLanguageTag("ru") : Locale.ENGLISH;
            langResources = ResourceBundle.getBundle(BUNDLE_NAME, locale);
        }
        return langResources;
    }
}
