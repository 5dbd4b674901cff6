package net.renrolor.chartool.ui.component;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import net.renrolor.lib.AppUtil;

/**
 * Game files on this machine and on the game-file server. The server is a base URL (system
 * property {@link #GAME_SERVER_PROPERTY}) holding an index ({@link #SERVER_INDEX}: <code>games</code>,
 * <code>&lt;g&gt;.name</code>, <code>&lt;g&gt;.version</code>, <code>&lt;g&gt;.parent</code> for a
 * source) and the files <code>&lt;g&gt;.rpgame</code> it lists.
 *
 */
public class Utilities {
    /** The system property naming the base URL of the game-file server, e.g. file:stubs/gameserver/. */
    public static final String GAME_SERVER_PROPERTY = "chartool.gameServer";
    /** The server's index file. */
    public static final String SERVER_INDEX = "index.properties";
    /** The folder of the downloaded game files. */
    public static final File GAME_SETTINGS_FILE_DIR = AppUtil.getAppHome("games");
    /** The downloaded version of each game file, by download name. */
    private static final File LOCAL_INFO = new File(GAME_SETTINGS_FILE_DIR, "versions.properties");

    private static final Logger LOGGER = Logger.getLogger(Utilities.class.getName());

    /** Gets the versions of the downloaded game files (download name -> version). */
    public static Properties getLocalGameInfo() {
        Properties info = new Properties();
        if (LOCAL_INFO.exists()) {
            try (InputStream in = new FileInputStream(LOCAL_INFO)) {
                info.load(in);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Unable to read " + LOCAL_INFO, e);
            }
        }
        return info;
    }

    /** Gets the server's index; empty without a server or when it can't be read. */
    public static Properties getRemoteGameInfo() {
        Properties info = new Properties();
        String server = System.getProperty(GAME_SERVER_PROPERTY);
        if (server == null) return info;
        try (InputStream in = new URL(new URL(server), SERVER_INDEX).openStream()) {
            info.load(in);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unable to read the game server's index at " + server, e);
        }
        return info;
    }

    /**
     * Tells whether the downloaded file of a game is there in the server's version. With download, a
     * file that is not is downloaded (and true returned); an IllegalStateException tells that it
     * could not be, and the old file is kept then.
     */
    public static boolean checkGameFile(String aGame, boolean download) {
        String version = getRemoteGameInfo().getProperty(aGame + ".version");
        Properties local = getLocalGameInfo();
        File file = new File(GAME_SETTINGS_FILE_DIR, aGame + GameSelectionDialog.SETTINGS_FILE_TYPE);
        boolean current = file.exists() && (version == null || version.equals(local.getProperty(aGame)));
        if (current || !download) return current;
        if (version == null)
            throw new IllegalStateException("The game server has no game " + aGame);

        File temp = new File(GAME_SETTINGS_FILE_DIR, aGame + ".download");
        try (InputStream in = new URL(new URL(System.getProperty(GAME_SERVER_PROPERTY)),
                aGame + GameSelectionDialog.SETTINGS_FILE_TYPE).openStream()) {
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            local.setProperty(aGame, version);
            try (OutputStream out = new FileOutputStream(LOCAL_INFO)) {
                local.store(out, "Downloaded game file versions");
            }
        } catch (IOException e) {
            temp.delete();
            throw new IllegalStateException("Unable to download the game file " + aGame, e);
        }
        return true;
    }

    /** Gets a file chooser showing the files of the filter. */
    public static JFileChooser getChooser(FileFilter aFilter) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(aFilter);
        return chooser;
    }
}
