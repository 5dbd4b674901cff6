/*
 * Drives a game selection dialog end to end on the Swing event thread. setUp clears the
 * known-files list and the local games folder, and copies the files under stubs/gameserver into a
 * server folder in the app home. It then points the game-server property at that folder's file URI
 * and resets PropertySettings; tearDown clears the property and resets the settings again. Each
 * test opens a dialog, or the whole app, and works it through named components found by a
 * recursive search. Clicks that open a modal prompt are queued by later(), and answer() or
 * browse() then wait for the prompt and reply.
 */
package net.renrolor.chartool.ui.component;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.jidesoft.swing.CheckBoxList;

import net.renrolor.chartool.ChartoolMain;
import net.renrolor.chartool.model.KnownSettingsFiles;
import net.renrolor.chartool.model.property.PropertySettings;
import net.renrolor.lib.AppUtil;

/** Game selection as a user meets it: a new app home, a copy of the stand-in game server. */
public class GameSelectionDialogTest {
    /**
     * The home's server subfolder, holding the game files copied in by setUp.
     */
    private File server;
    /**
     * Folder where chosen games and sources are downloaded; setUp empties it so the tests can
     * check which files appear.
     */
    private File games = Utilities.GAME_SETTINGS_FILE_DIR;

    @Before
    public void setUp() throws Exception {
        // Deleting the saved known-files list makes each new KnownSettingsFiles start as on a
        // first run.
        File home = AppUtil.getAppHome(null);
        new File(home, "knownSettingsFiles.properties").delete();
        for (File file : games.listFiles())
            file.delete();
        server = AppUtil.getAppHome("server");
        for (File file : new File("stubs/gameserver").listFiles())
            copy(file, new File(server, file.getName()));
        // Setting the game-server property to the folder's file URI makes the remote games the
        // dialog lists come from these copied files.
        System.setProperty(Utilities.GAME_SERVER_PROPERTY, server.toURI().toString());
        // A fresh PropertySettings per test lets assertSame tell whether a dialog loaded a new
        // one.
        PropertySettings.setInstance(new PropertySettings());
    }

    @After
    public void tearDown() {
        // Clearing the property and resetting the settings keep one test's server and loaded game
        // from reaching the tests run after it.
        System.clearProperty(Utilities.GAME_SERVER_PROPERTY);
        PropertySettings.setInstance(new PropertySettings());
    }

    @Test
    public void startLoadsTheChosenGameAndNamesItInTheTitle() throws Exception {
        // Starting the whole app shows the dialog over its main frame; await polls until it is
        // showing, and the title is the app title plus the current game name.
        ChartoolMain.main(new String[0]);
        GameSelectionDialog d = await(GameSelectionDialog.class);
        JFrame frame = (JFrame) d.getOwner();
        assertEquals(ChartoolMain.TITLE + "Default Game", frame.getTitle());
        // Selecting a remote game and pressing change makes it the pending choice; OK then closes
        // the dialog and renames the frame to the game name without the remote suffix.
        select(d, "availableGames", "Space Opera - Remote v1");
        click(d, "changeButton");
        click(d, "okButton");
        assertFalse(d.isDisplayable());
        assertEquals(ChartoolMain.TITLE + "Space Opera", frame.getTitle());
        // The frame is disposed on the event thread so the app window does not stay open into the
        // next test.
        edt(() -> frame.dispose());
    }

    @Test
    public void firstStartListsTheDefaultAndTheServersGames() throws Exception {
        KnownSettingsFiles known = new KnownSettingsFiles();
        // On first run the default game file exists on disk and is named in fileName, the server's
        // two games are offered and no sources are.
        GameSelectionDialog d = dialog(known);
        assertEquals("Default Game", text(d, "gameName"));
        assertTrue(known.getDefaultSettingsFile().isFile());
        assertEquals(known.getDefaultSettingsFile().getAbsolutePath(), text(d, "fileName"));
        assertEquals(Arrays.asList("Fantasy Heroes - Remote v1", "Space Opera - Remote v1"), items(d, "availableGames"));
        assertEquals(0, items(d, "availableSources").size());

        // Changing to a remote game empties fileName, lists its one remote source and puts Default
        // Game back among the available games.
        select(d, "availableGames", "Fantasy Heroes - Remote v1");
        click(d, "changeButton");
        assertEquals("Fantasy Heroes - Remote v1", text(d, "gameName"));
        assertEquals("", text(d, "fileName"));
        assertEquals(Arrays.asList("Magic - Remote v1"), items(d, "availableSources"));
        assertEquals(Arrays.asList("Default Game", "Space Opera - Remote v1"), items(d, "availableGames"));
    }

    @Test
    public void browseAsksOrRefusesAndRemoveTakesFilesOffTheList() throws Exception {
        // Local copies give three files to browse: a game, a source file and a plain text file
        // that is not a zip.
        File local = AppUtil.getAppHome("local");
        File space = copy(new File(server, "space.rpgame"), new File(local, "space.rpgame"));
        File magic = copy(new File(server, "fantasy-magic.rpgame"), new File(local, "magic.rpgame"));
        File bad = new File(local, "bad.rpgame");
        Files.write(bad.toPath(), "not a game".getBytes());
        KnownSettingsFiles known = new KnownSettingsFiles();
        GameSelectionDialog d = dialog(known);

        // Browsing a game file adds and selects it under its own name; a source file in the game
        // browser prompts and is answered No, and the bad file gives an error, so only default and
        // space end up known.
        browse(d, "browseButton", space);
        assertEquals("Space Opera", list(d, "availableGames").getSelectedValue());
        browse(d, "browseButton", magic);
        assertTrue(answer(JOptionPane.NO_OPTION).contains("not a game file, but a source file"));
        browse(d, "browseButton", bad);
        assertTrue(answer(JOptionPane.OK_OPTION).contains("not a valid settings file"));
        assertEquals(Arrays.asList(known.getDefaultSettingsFile(), space), known.getKnownSettingsFiles());

        // With a remote game chosen, selecting Default Game leaves deleteButton disabled, and a
        // browsed source is listed and checked ahead of the remote one.
        select(d, "availableGames", "Fantasy Heroes - Remote v1");
        click(d, "changeButton");
        select(d, "availableGames", "Default Game");
        assertFalse(find(d, AbstractButton.class, "deleteButton").isEnabled());
        browse(d, "browseSourceButton", magic);
        assertEquals(Arrays.asList("Magic", "Magic - Remote v1"), items(d, "availableSources"));
        assertEquals(Arrays.asList("Magic"), checked(d));

        // Both deletions ask first and are confirmed with Yes; they take the entries off the lists
        // and the saved known files but leave the files on disk, as a new KnownSettingsFiles
        // reading the saved list shows.
        select(d, "availableSources", "Magic");
        later(d, "deleteSourceButton");
        answer(JOptionPane.YES_OPTION);
        select(d, "availableGames", "Space Opera");
        later(d, "deleteButton");
        answer(JOptionPane.YES_OPTION);
        assertEquals(Arrays.asList("Default Game", "Space Opera - Remote v1"), items(d, "availableGames"));
        assertEquals(Arrays.asList("Magic - Remote v1"), items(d, "availableSources"));
        assertTrue(space.isFile() && magic.isFile());
        assertEquals(Arrays.asList(known.getDefaultSettingsFile()), new KnownSettingsFiles().getKnownSettingsFiles());

        // two sources of one name are listed by their paths only
        File magic2 = copy(magic, new File(local, "magic2.rpgame"));
        // magic was deleted from the list above and is browsed again here, so two local sources
        // named Magic end up listed, each followed by its absolute path, ahead of the remote one.
        browse(d, "browseSourceButton", magic);
        browse(d, "browseSourceButton", magic2);
        assertEquals(Arrays.asList("Magic - " + magic.getAbsolutePath(), "Magic - " + magic2.getAbsolutePath(), "Magic - Remote v1"),
                items(d, "availableSources"));
    }

    @Test
    public void okDownloadsAndLoadsAndUpdateFetchesANewerVersion() throws Exception {
        // Checking the remote source and pressing OK puts both the game and the source in the
        // games folder and loads them: the settings carry the game name and mappings for both hero
        // and spell.
        KnownSettingsFiles known = new KnownSettingsFiles();
        GameSelectionDialog d = dialog(known);
        select(d, "availableGames", "Fantasy Heroes - Remote v1");
        click(d, "changeButton");
        edt(() -> ((CheckBoxList) list(d, "availableSources")).addCheckBoxListSelectedValue("Magic - Remote v1", false));
        click(d, "okButton");
        assertFalse(d.isDisplayable());
        File game = new File(games, "fantasy.rpgame");
        File source = new File(games, "fantasy-magic.rpgame");
        assertTrue(game.isFile() && source.isFile());
        assertEquals("Fantasy Heroes", PropertySettings.getInstance().getGameName());
        assertTrue(PropertySettings.getInstance().getDatabaseDataMapping().keySet().containsAll(Arrays.asList("hero", "spell")));

        // a restart keeps the lists; the server now has a newer version
        KnownSettingsFiles again = new KnownSettingsFiles();
        // A second KnownSettingsFiles reads what the first saved: the same known files, the
        // downloaded game as default and the source as loaded.
        assertEquals(known.getKnownSettingsFiles(), again.getKnownSettingsFiles());
        assertEquals(game, again.getDefaultSettingsFile());
        assertEquals(Arrays.asList(source), again.getLoadedSourceFiles());
        // Raising the game's version in the server index from 1 to 2 makes the next dialog show
        // the loaded game at v1 with v2 available, while the source still shows only v1.
        File index = new File(server, Utilities.SERVER_INDEX);
        Files.write(index.toPath(), new String(Files.readAllBytes(index.toPath())).replace("fantasy.version=1", "fantasy.version=2").getBytes());
        GameSelectionDialog d2 = dialog(again);
        assertEquals("Fantasy Heroes - v1 Update available v2", text(d2, "gameName"));
        assertEquals(Arrays.asList("Magic - v1"), checked(d2));

        // a failed download keeps the old file
        byte[] old = Files.readAllBytes(game.toPath());
        // Deleting the server copy makes the update fail; the click is queued with later because
        // the failure shows a modal message, and the old bytes are compared after it is answered.
        new File(server, "fantasy.rpgame").delete();
        later(d2, "updateLoadedButton");
        assertTrue(answer(JOptionPane.OK_OPTION).contains("Unable to update"));
        assertArrayEquals(old, Files.readAllBytes(game.toPath()));

        // Restoring the file lets the update succeed: the name now shows v2 and the local game
        // info records version 2 under the key fantasy.
        copy(new File("stubs/gameserver/fantasy.rpgame"), new File(server, "fantasy.rpgame"));
        click(d2, "updateLoadedButton");
        assertEquals("Fantasy Heroes - v2", text(d2, "gameName"));
        assertEquals("2", Utilities.getLocalGameInfo().getProperty("fantasy"));

        // an updated source stays checked under its new version
        Files.write(index.toPath(), new String(Files.readAllBytes(index.toPath())).replace("fantasy-magic.version=1", "fantasy-magic.version=2").getBytes());
        // A new dialog is opened so the changed source version is read; the source is selected by
        // its full label, which includes the update note.
        GameSelectionDialog d3 = dialog(again);
        select(d3, "availableSources", "Magic - v1 Update available v2");
        click(d3, "updateSourceButton");
        assertEquals(Arrays.asList("Magic - v2"), checked(d3));
    }

    @Test
    public void okWithoutChangesAndCancelLoadNothing() throws Exception {
        KnownSettingsFiles known = new KnownSettingsFiles();
        // The instance from before any dialog; assertSame later shows that neither OK without a
        // change nor Cancel replaced it.
        PropertySettings loaded = PropertySettings.getInstance();
        GameSelectionDialog d = dialog(known);
        // OK with no change closes the dialog without loading anything.
        click(d, "okButton");
        assertFalse(d.isDisplayable());
        assertSame(loaded, PropertySettings.getInstance());

        GameSelectionDialog d2 = dialog(known);
        select(d2, "availableGames", "Space Opera - Remote v1");
        click(d2, "changeButton");
        // a failed download is an error and the dialog stays open
        new File(server, "space.rpgame").delete();
        // After the error is answered the dialog is still open; Cancel then closes it with the
        // default game kept and nothing downloaded into the games folder.
        later(d2, "okButton");
        assertTrue(answer(JOptionPane.OK_OPTION).contains("Unable to download"));
        assertTrue(d2.isDisplayable());
        click(d2, "cancelButton");
        assertFalse(d2.isDisplayable());
        assertSame(loaded, PropertySettings.getInstance());
        assertEquals("default.rpgame", known.getDefaultSettingsFile().getName());
        assertEquals(0, games.list().length);
    }

    /**
     * Replaces any file already at the target, so setUp can copy server files over those left by
     * an earlier test; the target is returned for chaining.
     */
    private static File copy(File from, File to) throws Exception {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /**
     * Runs the code on the event thread and waits for it, so Swing components are only touched
     * there.
     */
    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * The one-element array carries the dialog out of the lambda, which can only capture
     * effectively final locals.
     */
    private static GameSelectionDialog dialog(KnownSettingsFiles known) throws Exception {
        GameSelectionDialog[] d = new GameSelectionDialog[1];
        edt(() -> d[0] = new GameSelectionDialog(null, known));
        return d[0];
    }

    /**
     * Depth-first search from c, checking c itself first, for the first instance of the type with
     * a matching name; a null name matches any name, and null comes back when nothing matches.
     */
    private static <T> T find(Component c, Class<T> type, String name) {
        if (type.isInstance(c) && (name == null || name.equals(c.getName())))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type, name);
                if (t != null) return t;
            }
        return null;
    }

    /** Waits for a showing window holding a component of the type. */
    private static <T> T await(Class<T> type) throws Exception {
        // Polls up to 100 times, 100 ms apart, which is about ten seconds, over every showing
        // window before failing.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                T t = w.isShowing() ? find(w, type, null) : null;
                if (t != null) return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    /** Answers the shown option pane and gives its message. */
    private static String answer(int option) throws Exception {
        // Setting the value closes the pane; the empty task that follows runs only after events
        // queued before it, giving the dialog's follow-up work time to finish before the message
        // is returned.
        JOptionPane pane = await(JOptionPane.class);
        edt(() -> pane.setValue(option));
        edt(() -> { });
        return String.valueOf(pane.getMessage());
    }

    private static void browse(GameSelectionDialog d, String button, File file) throws Exception {
        // The browse click is queued because the file chooser is modal; the file is approved on
        // the event thread, and the empty task lets the dialog handle it before the caller checks
        // the result.
        later(d, button);
        JFileChooser chooser = await(JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        edt(() -> { });
    }

    private static void click(GameSelectionDialog d, String button) throws Exception {
        // doClick runs synchronously on the event thread; the empty second task waits out any
        // events the click queued.
        edt(() -> find(d, AbstractButton.class, button).doClick());
        edt(() -> { });
    }

    /** Clicks a button that shows a prompt. */
    private static void later(GameSelectionDialog d, String button) {
        // invokeLater returns at once, so the test thread stays free to await and answer the modal
        // prompt the click opens.
        SwingUtilities.invokeLater(() -> find(d, AbstractButton.class, button).doClick());
    }

    private static JList list(GameSelectionDialog d, String name) {
        return find(d, JList.class, name);
    }

    private static void select(GameSelectionDialog d, String name, String value) throws Exception {
        // false means the list is not scrolled to the selected value.
        edt(() -> list(d, name).setSelectedValue(value, false));
    }

    /**
     * Looks up any named text component, so gameName and fileName work whichever text class the
     * dialog uses.
     */
    private static String text(GameSelectionDialog d, String name) {
        return find(d, JTextComponent.class, name).getText();
    }

    /**
     * Copies the list model's elements in order, so tests can compare whole lists with equals.
     */
    private static List<Object> items(GameSelectionDialog d, String name) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list(d, name).getModel().getSize(); i++)
            items.add(list(d, name).getModel().getElementAt(i));
        return items;
    }

    /**
     * Only the checked entries of the source check-box list, in the order the list gives them.
     */
    private static List<Object> checked(GameSelectionDialog d) {
        return Arrays.asList(((CheckBoxList) list(d, "availableSources")).getCheckBoxListSelectedValues());
    }
}
