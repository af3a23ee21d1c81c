package com.selredex.gisde;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests whose code writes settings under user.home: each test runs with user.home set to its own temp
 * folder {@link #dir} (where it may write its data too), and the real user.home is set back after it.
 */
public abstract class TempHomeBase
{
    @TempDir
    protected Path dir;

    private String savedHome;

    @BeforeEach
    protected void setHome()
    {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
    }

    @AfterEach
    protected void restoreHome()
    {
        System.setProperty("user.home", savedHome);
    }
}
