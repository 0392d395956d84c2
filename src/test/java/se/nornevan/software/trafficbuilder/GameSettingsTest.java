/*
 * Runs a save-and-reload round trip of GameSettings against a fresh temp folder for each test.
 * Every kind of file request, internal ones included, resolves inside that folder, so only what
 * the test writes is there to read. After each test the singleton is released and Gdx.files
 * cleared, so the next getInstance builds a new object from the file instead of returning the
 * cached one.
 */
package se.nornevan.software.trafficbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * The settings round trip: what the settings panels change is saved to the local settings file
 * and read back by the next GameSettings, as after a restart.
 */
public class GameSettingsTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        // A new folder per test keeps a settings file from an earlier test out of the next one.
        dir = Files.createTempDirectory("settings").toFile();
        Gdx.files = new com.badlogic.gdx.Files() {
            public FileHandle getFileHandle(String path, FileType type) { return local(path); }
            public FileHandle classpath(String path) { return local(path); }
            public FileHandle internal(String path) { return local(path); }
            public FileHandle external(String path) { return local(path); }
            public FileHandle absolute(String path) { return new FileHandle(path); }
            public FileHandle local(String path) { return new FileHandle(new File(dir, path)); }
            public String getExternalStoragePath() { return null; }
            public boolean isExternalStorageAvailable() { return false; }
            public String getLocalStoragePath() { return dir.getPath(); }
            public boolean isLocalStorageAvailable() { return true; }
        };
    }

    @After
    public void tearDown() {
        // This runs even when an assertion fails, so a later test never gets this instance back
        // from getInstance.
        GameSettings.getInstance().release();
        Gdx.files = null;
    }

    @Test
    public void changedSettingsAreSavedAndReadBack() {
        GameSettings settings = GameSettings.getInstance();
        // What GameSettingsPanel and NotificationSettingsPanel write: mph, autosave every 12
        // minutes, the third standard phase layout, no comment notifications.
        settings.setKmh(false);
        settings.setMinsBetweenAutosave(12);
        settings.setYellowBeforeRed(3);
        settings.setCommentNotifications(false);
        // save writes the file that the reload reads, so it has to come before release; the next
        // getInstance reads its values from that file.
        settings.save();
        settings.release();

        GameSettings reloaded = GameSettings.getInstance();
        // Different objects prove that the values checked below came from the file, not from the
        // object still held in memory.
        assertNotSame(settings, reloaded);
        assertFalse(reloaded.getKmh());
        assertEquals(12, reloaded.getMinsBetweenAutosave());
        assertEquals(3, reloaded.getYellowBeforeRed());
        assertFalse(reloaded.getCommentNotifications());
    }
}
