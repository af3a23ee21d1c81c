package com.selredex.gisde.ui.prj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

import com.selredex.gisde.TempHomeBase;

class SettingsPaneTest extends TempHomeBase
{
    /**
     * Search folders are kept in ${user.home}/properties.properties; a new pane lists them, and
     * the list as edited in the pane is written back on OK.
     */
    @Test
    void searchFoldersAreKeptAndSearched() throws Exception
    {
        String a = Files.createDirectory(dir.resolve("a")).toString();
        String b = Files.createDirectory(dir.resolve("b")).toString();
        Path c = Files.createDirectory(dir.resolve("c"));
        Path data = Files.createFile(c.resolve("roads.shp"));
        SettingsPane.addPath(a);
        SettingsPane.addPath(b);
        SettingsPane.addPath(a);
        assertEquals(List.of(a, b), SettingsPane.loadPaths());

        SettingsPane pane = new SettingsPane();
        JList<?> list = (JList<?>) ((JScrollPane) pane.getComponent(1)).getViewport().getView();
        DefaultListModel<Object> model = (DefaultListModel<Object>) list.getModel();
        assertEquals(List.of(a, b), List.of(model.toArray()));
        model.set(0, c.toString());
        model.remove(1);
        pane.handleOkAction();

        assertEquals(List.of(c.toString()), SettingsPane.loadPaths());
        assertEquals(data.toFile().toURI().toString(), SettingsPane.searchResourcePath("roads.shp"));

        // the class path has this name only inside jars, so the search goes on to the folders
        Path manifest = Files.createFile(Files.createDirectory(c.resolve("META-INF")).resolve("MANIFEST.MF"));
        assertEquals(manifest.toFile().toURI().toString(), SettingsPane.searchResourcePath("/META-INF/MANIFEST.MF"));
    }
}
