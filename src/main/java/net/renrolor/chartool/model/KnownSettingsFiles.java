package net.renrolor.chartool.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.renrolor.chartool.model.property.PropertySettings;
import net.renrolor.lib.AppUtil;
import net.renrolor.lib.io.PackedFile;

/**
 * The known game and source files, the default game and the loaded sources. They are kept across
 * runs in the app home; a first start copies the game file shipped with the program there and makes
 * it the default game.
 *
 */
public class KnownSettingsFiles {
    /** The game file shipped with the program. */
    public static final String DEFAULT_GAME_RESOURCE = "/net/renrolor/chartool/resources/default.rpgame";

    private static final String KNOWN = "known";
    private static final String DEFAULT = "default";
    private static final String LOADED = "loaded";
    private static final Logger LOGGER = Logger.getLogger(KnownSettingsFiles.class.getName());

    private final File store = new File(AppUtil.getAppHome(null), "knownSettingsFiles.properties");
    private File defaultSettingsFile;
    private List<File> loadedSourceFiles;
    private List<File> knownSettingsFiles;

    /** Reads the files kept in the app home. */
    public KnownSettingsFiles() {
        Properties files = new Properties();
        if (store.exists()) {
            try (InputStream in = new FileInputStream(store)) {
                files.load(in);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Unable to read " + store, e);
            }
        }
        knownSettingsFiles = toFiles(files.getProperty(KNOWN));
        loadedSourceFiles = toFiles(files.getProperty(LOADED));
        if (files.getProperty(DEFAULT) != null) {
            defaultSettingsFile = new File(files.getProperty(DEFAULT));
        } else {
            defaultSettingsFile = new File(AppUtil.getAppHome(null), "default.rpgame");
            try (InputStream in = KnownSettingsFiles.class.getResourceAsStream(DEFAULT_GAME_RESOURCE)) {
                Files.copy(in, defaultSettingsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException("Unable to copy the default game to " + defaultSettingsFile, e);
            }
            addKnownSettingsFile(defaultSettingsFile);
        }
    }

    private static List<File> toFiles(String aPaths) {
        List<File> files = new ArrayList<File>();
        if (aPaths != null && aPaths.length() > 0)
            for (String path : aPaths.split(File.pathSeparator))
                files.add(new File(path));
        return files;
    }

    private static String toPaths(List<File> theFiles) {
        StringBuilder paths = new StringBuilder();
        for (File file : theFiles)
            paths.append(paths.length() == 0 ? "" : File.pathSeparator).append(file.getPath());
        return paths.toString();
    }

    private void save() {
        Properties files = new Properties();
        files.setProperty(KNOWN, toPaths(knownSettingsFiles));
        files.setProperty(LOADED, toPaths(loadedSourceFiles));
        if (defaultSettingsFile != null)
            files.setProperty(DEFAULT, defaultSettingsFile.getPath());
        try (OutputStream out = new FileOutputStream(store)) {
            files.store(out, "Known game files");
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unable to save " + store, e);
        }
    }

    public File getDefaultSettingsFile() {
        return defaultSettingsFile;
    }

    public void setDefaultSettingsFile(File aFile) {
        defaultSettingsFile = aFile;
        save();
    }

    public List<File> getLoadedSourceFiles() {
        return loadedSourceFiles;
    }

    public void setLoadedSourceFiles(List<File> theFiles) {
        loadedSourceFiles = new ArrayList<File>(theFiles);
        save();
    }

    public List<File> getKnownSettingsFiles() {
        return knownSettingsFiles;
    }

    public void addKnownSettingsFile(File aFile) {
        if (knownSettingsFiles.contains(aFile)) return;
        knownSettingsFiles.add(aFile);
        save();
    }

    /** Takes a file off the list; the file stays on the disk. */
    public void removeKnownSettingsFile(File aFile) {
        knownSettingsFiles.remove(aFile);
        save();
    }

    /** Tells whether a file is a readable game or source file. */
    public boolean validateSettingsFile(File aFile) {
        PackedFile packed = new PackedFile(aFile);
        try {
            return packed.getProperty("gameName") != null;
        } catch (IOException e) {
            return false;
        } finally {
            packed.close();
        }
    }

    /**
     * Reads a game file and its sources into a new {@link PropertySettings}, which becomes the loaded
     * game, and keeps them as the default game and the loaded sources. An IllegalStateException tells
     * of a file that could not be read; the loaded game stays then.
     */
    public void loadSettingsFile(File aGame, List<File> theSources, Object aMessenger) {
        PropertySettings settings = new PropertySettings();
        List<File> files = new ArrayList<File>(theSources);
        files.add(0, aGame);
        String gameName = null;
        for (File file : files) {
            PackedFile packed = new PackedFile(file);
            try (Reader in = packed.getContent()) {
                if (gameName == null)
                    gameName = packed.getProperty("gameName");
                settings.read(in);
            } catch (IOException e) {
                throw new IllegalStateException("Unable to read the settings file " + file, e);
            } finally {
                packed.close();
            }
        }
        settings.setGameName(gameName);
        PropertySettings.setInstance(settings);
        defaultSettingsFile = aGame;
        setLoadedSourceFiles(theSources);
    }
}
