/*
 * Starts the character tool on the Swing event thread. It loads the remembered default game and
 * sources into the shared PropertySettings, then opens an 800 by 600 main window titled with that
 * game's name. The game selection dialog is then shown centred over that window. When the dialog
 * closes, the title is read again from PropertySettings, so it names whichever game is loaded by
 * then.
 */
package net.renrolor.chartool;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.renrolor.chartool.model.KnownSettingsFiles;
import net.renrolor.chartool.model.property.PropertySettings;
import net.renrolor.chartool.ui.component.GameSelectionDialog;

/**
 * The character tool's start: loads the default game, opens the main window and the game selection
 * over it. The window's title names the loaded game.
 *
 */
public class ChartoolMain {
    public static final String TITLE = "RenroLor Character Tool - ";

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                KnownSettingsFiles knownSettingsFiles = new KnownSettingsFiles();
                // Must come before the frame, whose title reads the game name this load sets; an
                // unreadable file throws IllegalStateException out of this runnable.
                knownSettingsFiles.loadSettingsFile(knownSettingsFiles.getDefaultSettingsFile(),
                        knownSettingsFiles.getLoadedSourceFiles(), null);

                final JFrame frame = new JFrame(TITLE + PropertySettings.getInstance().getGameName());
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(800, 600);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);

                GameSelectionDialog dialog = new GameSelectionDialog(frame, knownSettingsFiles);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent anEvent) {
                        // Swing fires windowClosed only once the dialog is disposed, not when it
                        // is merely hidden.
                        frame.setTitle(TITLE + PropertySettings.getInstance().getGameName());
                    }
                });
                dialog.setLocationRelativeTo(frame);
                dialog.setVisible(true);
            }
        });
    }
}
