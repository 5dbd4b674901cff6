package net.renrolor.chartool.ui.component;

import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import net.renrolor.lib.AppUtil;

/**
 * Game files on this machine and on the game-file server. TODO: filled in by the game-selection work.
 *
 */
public class Utilities {
    public static final File GAME_SETTINGS_FILE_DIR = AppUtil.getAppHome("games");

    public static Properties getLocalGameInfo() {
        return new Properties();
    }

    public static Properties getRemoteGameInfo() {
        return new Properties();
    }

    public static boolean checkGameFile(String aGame, boolean download) {
        return false;
    }

    public static JFileChooser getChooser(FileFilter aFilter) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(aFilter);
        return chooser;
    }
}
