package com.selredex.gisde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProjectTest
{
    @TempDir
    Path dir;

    private String savedHome;

    @BeforeEach
    void setHome()
    {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    void restoreHome()
    {
        System.setProperty("user.home", savedHome);
    }

    private static File save(Project prj, File f) throws Exception
    {
        Files.writeString(f.toPath(), prj.toXml());
        return f;
    }

    @Test
    void emptyProjectIsReadBackAsWritten() throws Exception
    {
        // the project dialog hands over XML-escaped text
        Project prj = new Project("Roads &amp; rivers", "Проект");
        Project read = new Project(save(prj, dir.resolve("p.d2g").toFile()));

        assertEquals("Roads &amp; rivers", read.getName());
        assertEquals("Проект", read.getDescription());
        assertEquals(prj.getCreationDate().getTime() / 1000, read.getCreationDate().getTime() / 1000);
        assertEquals(0, read.getMapController().getMapData().getMapLayerCount());
        assertEquals(prj.toXml(), read.toXml());
    }

    @Test
    void fileThatIsNotXmlIsRefused() throws Exception
    {
        File f = dir.resolve("bad.d2g").toFile();
        Files.writeString(f.toPath(), "not a project");
        assertThrows(Exception.class, () -> new Project(f));
    }
}
