package net.renrolor.chartool.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The known game and source files. TODO: filled in by the game-selection work.
 *
 */
public class KnownSettingsFiles {
    private File defaultSettingsFile;
    private List<File> loadedSourceFiles = new ArrayList<File>();
    private List<File> knownSettingsFiles = new ArrayList<File>();

    public File getDefaultSettingsFile() {
        return defaultSettingsFile;
    }

    public void setDefaultSettingsFile(File aFile) {
        defaultSettingsFile = aFile;
    }

    public List<File> getLoadedSourceFiles() {
        return loadedSourceFiles;
    }

    public void setLoadedSourceFiles(List<File> theFiles) {
        loadedSourceFiles = theFiles;
    }

    public List<File> getKnownSettingsFiles() {
        return knownSettingsFiles;
    }

    public void addKnownSettingsFile(File aFile) {
        knownSettingsFiles.add(aFile);
    }

    public void removeKnownSettingsFile(File aFile) {
        knownSettingsFiles.remove(aFile);
    }

    public boolean validateSettingsFile(File aFile) {
        return false;
    }

    public void loadSettingsFile(File aGame, List<File> theSources, Object aMessenger) {
    }
}
