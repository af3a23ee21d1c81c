/*
 * Tests I18nHelper. The language must follow the LANG value in properties.properties in the test's
 * home directory. Every key that the application and library sources pass as a literal to
 * getLangResources().getString must resolve to non-blank text in both the English and Russian
 * bundles.
 */
package com.selredex.gisde;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class I18nHelperTest extends TempHomeBase
{
    /** The real home's language again, for the tests that run after. */
    @Override
    @AfterEach
    protected void restoreHome()
    {
        super.restoreHome();
        // The language and bundle are static, so they are read again from the restored home.
        // Otherwise the tests that run after would see this test's last choice.
        I18nHelper.setLang();
    }

    /** Writes the settings file as LangChooser.updateLangProperty does (next to SettingsPane's RESPATHS). */
    private void storeLang(int lang) throws IOException
    {
        Properties props = new Properties();
        // RESPATHS is written beside LANG, so the file has more than one key. setLang reads only
        // LANG.
        props.setProperty("RESPATHS", "/a;/b");
        props.setProperty("LANG", "" + lang);
        try (FileOutputStream out = new FileOutputStream(new File(dir.toFile(), "properties.properties")))
        {
            props.store(out, null);
        }
    }

    @Test
    void setLangReadsTheStoredChoice() throws IOException
    {
        // Nothing is written in this home yet, so the missing file gives English.
        I18nHelper.setLang();
        assertEquals(I18nHelper.LANG_EN, I18nHelper.getLang());
        assertEquals("File", I18nHelper.getLangResources().getString("mfile"));

        storeLang(I18nHelper.LANG_RU);
        I18nHelper.setLang();
        assertEquals(I18nHelper.LANG_RU, I18nHelper.getLang());
        assertEquals("Файл", I18nHelper.getLangResources().getString("mfile"));

        // Going back to English also checks that setLang drops the cached Russian bundle. Without
        // that, getLangResources would still return it.
        storeLang(I18nHelper.LANG_EN);
        I18nHelper.setLang();
        assertEquals(I18nHelper.LANG_EN, I18nHelper.getLang());
        assertEquals("File", I18nHelper.getLangResources().getString("mfile"));
    }

    @Test
    void everyKeyTheCodeAsksForResolvesInBothLanguages() throws IOException
    {
        Set<String> keys = new TreeSet<>();
        // This captures the literal key of calls written as getLangResources().getString("key"),
        // with whitespace allowed between the parts. Keys built at run time are not found.
        Pattern call = Pattern.compile("getLangResources\\(\\)\\s*\\.getString\\(\\s*\"([^\"]*)\"");
        for (String dir : new String[] { "src/main/java", "../002_gislib3/src/main/java" })
        {
            try (Stream<Path> files = Files.walk(Paths.get(dir)))
            {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator)
                {
                    Matcher m = call.matcher(Files.readString(p));
                    while (m.find()) keys.add(m.group(1));
                }
            }
        }
        // This guards against a wrong path or pattern that finds no keys and would let the loop
        // below pass with nothing checked.
        assertTrue(keys.size() > 300, "keys found: " + keys.size());

        for (int lang : new int[] { I18nHelper.LANG_EN, I18nHelper.LANG_RU })
        {
            storeLang(lang);
            I18nHelper.setLang();
            ResourceBundle rb = I18nHelper.getLangResources();
            // The bundle's own locale must match, so a missing Russian file cannot pass through
            // the English fallback.
            assertEquals(lang == I18nHelper.LANG_RU ? "ru" : "en", rb.getLocale().getLanguage());
            for (String key : keys)
            {
                // getString throws for an absent key. assertDoesNotThrow turns that into a failure
                // and returns the value.
                String value = assertDoesNotThrow(() -> rb.getString(key), "missing key " + key + " in " + rb.getLocale());
                assertFalse(value.isBlank(), "blank key " + key + " in " + rb.getLocale());
            }
        }
    }
}
