/*
 * Lists game settings files and their source files, merging files known on this machine with games
 * advertised in remote game info, and lets the user choose one game plus a checked set of sources.
 * setFields rebuilds all the state: it reads each known file's game and source names, groups them
 * per game, adds version and update text to downloaded ones, adds remote-only entries, then fills
 * both lists. Each button handler changes the known files or updates a file, then calls setFields
 * so the lists, availableFiles and selectedGameFileData stay in step. handleOK turns the chosen
 * entries into files and either loads them or, with doNotLoad set, only stores them as the
 * defaults.
 */
package net.renrolor.chartool.ui.component;

import com.jeta.forms.components.panel.FormPanel;
import com.jidesoft.swing.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import net.renrolor.chartool.model.KnownSettingsFiles;
import net.renrolor.lib.FileUtil;
import net.renrolor.lib.io.PackedFile;

public class GameSelectionDialog extends AbstractDialog implements ListSelectionListener {
	/**
	 * Maps each label in the games list to its group; filled only by setFields and never holds the
	 * selected game, so a games-list selection always resolves through this map.
	 */
	private Map<String, GameFileData> availableFiles = new TreeMap<String, GameFileData>();
	/**
	 * Group of the game shown in the name field; its sourceFiles back the sources list, and
	 * setFields with a null settingsFile needs it set by an earlier call.
	 */
	private GameFileData selectedGameFileData;
	
	private FormPanel panel;
	private KnownSettingsFiles knownSettingsFiles;
	/**
	 * Set once the loaded game or a loaded source is updated, so that handleOK reloads even when
	 * the same files are chosen again.
	 */
	private boolean updateLoadedFile;
	/**
	 * When true, handleOK only records the chosen game and sources as defaults instead of loading
	 * them.
	 */
	private boolean doNotLoad;
	/**
	 * Outcome of the last handleOK, read through isChangeMade.
	 */
	private boolean changeMade;
	
	/**
	 * The string constants below are component names in the form file, used to look up its
	 * buttons, lists and text fields.
	 */
	public static final String GAME_NAME = "gameName";
	private static final String UPDATE_LOADED_GAME = "updateLoadedButton";

	private static final String SETTINGS_FILE = "fileName";
	private static final String AVAILABLE_SOURCES = "availableSources";
	private static final String DELETE_SOURCE = "deleteSourceButton";
	private static final String BROWSE_SOURCE = "browseSourceButton";
	private static final String UPDATE_SOURCE = "updateSourceButton";

	private static final String AVAILABLE_GAMES = "availableGames";
	private static final String CHANGE_GAME = "changeButton";
	private static final String DELETE_GAME = "deleteButton";
	private static final String BROWSE_GAME = "browseButton";
	private static final String UPDATE_GAME = "updateButton";

	public static final String SETTINGS_FILE_TYPE = ".rpgame";
	
	/**
	 * Accepts directories so the chooser can move between folders, plus names ending in the exact,
	 * case-sensitive suffix; "x.RPGAME" is rejected.
	 */
	public static final FileFilter SETTINGS_FILE_FILTER = new FileFilter() {
		@Override
		public String getDescription() {
			return "RenroLor Game Settings File (*" + SETTINGS_FILE_TYPE + ")";
		}
		
		@Override
		public boolean accept(File file) {
			if (file.isDirectory()) return true;
			String name = file.getName();
			if (name.endsWith(SETTINGS_FILE_TYPE))
				return true;
			return false;
		}
	};

	private static final Logger LOGGER = Logger.getLogger(GameSelectionDialog.class.getName());

	public GameSelectionDialog(JFrame frame, KnownSettingsFiles theKnownSettingsFiles) {
		super(frame, "Select Game", "Choose a game from the list below and click 'Select' or open a new game settings file.");
		
		knownSettingsFiles = theKnownSettingsFiles;
		
		setModal(false);
		
		panel = new FormPanel("net/renrolor/chartool/resources/forms/chooseGameSettings.jfrm");
		
		JPanel dp = getDialogPanel();
		dp.setLayout(new BorderLayout());
		dp.add(panel, BorderLayout.CENTER);
		
		panel.getButton(UPDATE_LOADED_GAME).addActionListener(this);
		
		panel.getButton(BROWSE_SOURCE).addActionListener(this);
		panel.getButton(DELETE_SOURCE).addActionListener(this);
		panel.getButton(UPDATE_SOURCE).addActionListener(this);
		
		panel.getButton(CHANGE_GAME).addActionListener(this);
		panel.getButton(BROWSE_GAME).addActionListener(this);
		panel.getButton(DELETE_GAME).addActionListener(this);
		panel.getButton(UPDATE_GAME).addActionListener(this);
		
		panel.getList(AVAILABLE_GAMES).addListSelectionListener(this);
		panel.getList(AVAILABLE_SOURCES).addListSelectionListener(this);
		
		// Selects the default settings file as the current game and checks the loaded sources; the
		// raw List cast lets the File list be matched against map values with contains.
		setFields(knownSettingsFiles.getDefaultSettingsFile(), (List) knownSettingsFiles.getLoadedSourceFiles());
		
		// A null event makes valueChanged set the buttons of both lists.
		valueChanged(null);
		pack();
		setSize(590, 415);
		setName("GameSelectionDialog");
		enableSavingPreferences();
	}

	/**
	 * Map values are a File for a local file, the download name String for a remote-only entry, or
	 * null for a bare label that two files shared.
	 */
	private class GameFileData {
		String game;
		String downloadName;
		String selectedGameFile;
		Map<String, Object> gameFiles = new TreeMap<String, Object>();
		Map<String, Object> sourceFiles = new TreeMap<String, Object>();
	}
	
	/**
	 * With sourceFiles null, the currently checked labels are kept and checked again by label, so
	 * a label whose version text changes loses its check; with settingsFile null, the current game
	 * is kept.
	 */
	public void setFields(Object settingsFile, List<Object> sourceFiles) {
		Object[] selectedSources = null;
		if(sourceFiles == null)
			selectedSources = ((CheckBoxList)panel.getList(AVAILABLE_SOURCES)).getCheckBoxListSelectedValues();
		if(settingsFile == null)
			settingsFile = selectedGameFileData.gameFiles.get(selectedGameFileData.selectedGameFile);

		List<File> files = new ArrayList<File>(knownSettingsFiles.getKnownSettingsFiles());
		Properties localGameInfo = Utilities.getLocalGameInfo();
		Properties remoteGameInfo = Utilities.getRemoteGameInfo();
		Set<String> downloadedGames =  new HashSet<String>();
		Map<String, GameFileData> gameFileData = new TreeMap<String, GameFileData>();
		
		for(File file : files) {
			// Unreadable files yield null and are skipped.
			String[] gameSourceNames = getFileGameAndSource(file, knownSettingsFiles);
			if (gameSourceNames == null) continue;
			String game = gameSourceNames[0];
			String gameSource = gameSourceNames[1];
			GameFileData gfd = gameFileData.get(game);
			if (gfd == null) {
				gfd = new GameFileData();
				gfd.game = game;
				gameFileData.put(game, gfd);
			}
			// Game files are listed under their game name and source files under their source
			// name.
			String gameName = gameSource == null ? gfd.game : gameSource;

			// Only files in the settings directory are matched against remote info, by base name:
			// "foo.rpgame" gives key "foo" and looks up "foo.name".
			if (Utilities.GAME_SETTINGS_FILE_DIR.equals(file.getParentFile())) {
				game = file.getName();
				game = game.substring(0, game.lastIndexOf('.'));
				String remoteName = remoteGameInfo.getProperty(game + ".name");
				// The remote name must equal the game name for a game file, or the source name for
				// a source file; otherwise the file gets no version text.
				if (remoteName != null
						&& (
					    	(gameSource == null && remoteName.equals(gfd.game))
					    	|| (gameSource != null && remoteName.equals(gameSource))
					     	)) {
				    // Only game files set downloadName; a source's download name is taken from its
				    // file name when it is updated.
				    if (gameSource == null) {
				        assert gfd.downloadName == null : "Already a game download name for game: " + gfd.game;
				        gfd.downloadName = game;
				    }
					// Recorded so the remote pass below does not list this game again as Remote.
					downloadedGames.add(game);
					// A false result labels an update: local 1.2 and remote 1.3 give "Name - v1.2
					// Update available v1.3", a current file gives "Name - v1.3". The "Update
					// available v" text is what the update buttons test.
					if (!Utilities.checkGameFile(game, false)) {
						if(localGameInfo.getProperty(game) != null)
							gameName += " - v" + localGameInfo.getProperty(game) + " Update available v";
						else
							gameName += " - Update available v";
					} else {
						gameName += " - v";
					}
					gameName += remoteGameInfo.getProperty(game + ".version");
				}
			}
		    // On a clash of labels, both files are given their path as suffix and the bare label
		    // is mapped to null: two "Core" files at /a/x and /b/y give "Core - /a/x" and "Core -
		    // /b/y".
		    Map<String, Object> map = gameSource == null ? gfd.gameFiles : gfd.sourceFiles;
			if (map.containsKey(gameName)) {
				File gameFile = (File)map.get(gameName);
				if (gameFile != null) {
					map.put(gameName + " - " + gameFile.getAbsolutePath(), gameFile);
					map.put(gameName, null);
					gameName += " - " + file.getAbsolutePath();
				}
			}
			map.put(gameName, file);
		}
		// The "games" property lists download names separated by commas or whitespace; each one
		// not matched to a local file is added, as a game or, with a parent, as a source of the
		// parent's game.
		if (remoteGameInfo.containsKey("games")) {
			Set<String> remoteSet = new HashSet<String>(Arrays.asList(remoteGameInfo.getProperty("games").split("[,\\s]+")));
			remoteSet.removeAll(downloadedGames);
			for (String game : remoteSet) {
				String gameName = remoteGameInfo.getProperty(game + ".name");
				String parent = remoteGameInfo.getProperty(game + ".parent");
				String parentName = parent == null ? null : remoteGameInfo.getProperty(parent + ".name");
				GameFileData gfd = gameFileData.get(parent == null ? gameName : parentName);
				if (gfd == null) {
					gfd = new GameFileData();
					gfd.game = parent == null ? gameName : parentName;
					// A group created here for a source gets its parent's download name.
					gfd.downloadName = parent == null ? game : parent;
					gameFileData.put(gfd.game, gfd);
				}
				gameName += " - Remote v" + remoteGameInfo.getProperty(game + ".version");
			    Map<String, Object> map = parent == null ? gfd.gameFiles : gfd.sourceFiles;
				// The value is the download name String, which getDataFile later turns into a
				// file.
				Object previous = map.put(gameName, game);
				assert previous == null : "Remote file duplicate name?";
			}
		}
	
		// Both list models are built from scratch on each call.
		availableFiles.clear();
		DefaultListModel model = new DefaultListModel();
		
		for ( GameFileData gfd : gameFileData.values() ) {
			for (String gameName : gfd.gameFiles.keySet()) {
				// The selected game is left out of the list and shown in the name field instead, and
				// a bare clashing name, which has no file, is not listed.
				if(settingsFile != null && settingsFile.equals(gfd.gameFiles.get(gameName))) {
					// Matching is by equals on the map value, so settingsFile may be a File or a
					// remote download name.
					selectedGameFileData = gfd;
					gfd.selectedGameFile = gameName;
				}
				else if (gfd.gameFiles.get(gameName) != null) {
					availableFiles.put(gameName, gfd);
					model.addElement(gameName);
				}
			}
		}
		
		assert selectedGameFileData != null : "Couldn't find any game file, including the default";

		DefaultListModel sModel = new DefaultListModel();
		// Index into selectedSources; slots left unmatched stay null.
		int i = 0;
		if(sourceFiles != null)
			selectedSources = new Object[sourceFiles.size()];
		for (String name : selectedGameFileData.sourceFiles.keySet()) {
			// A bare clashing name has no file and is not listed.
			if (selectedGameFileData.sourceFiles.get(name) == null)
				continue;
			sModel.addElement(name);
			// A source is checked when its File is among the given sourceFiles.
			if (sourceFiles != null && sourceFiles.contains(selectedGameFileData.sourceFiles.get(name)))
			{
				selectedSources[i++] = name;
			}
		}

		panel.setText(GAME_NAME, selectedGameFileData.selectedGameFile);
		Object o = selectedGameFileData.gameFiles.get(selectedGameFileData.selectedGameFile);
		// A remote-only game has no file yet, so the file field is cleared.
		panel.setText(SETTINGS_FILE, o instanceof File ? ((File)o).getAbsolutePath() : null);
		panel.getList(AVAILABLE_GAMES).setModel(model);
		panel.getList(AVAILABLE_SOURCES).setModel(sModel);
		if (selectedSources != null)
		{
			((CheckBoxList)panel.getList(AVAILABLE_SOURCES)).clearCheckBoxListSelection();
			((CheckBoxList)panel.getList(AVAILABLE_SOURCES)).addCheckBoxListSelectedValues(selectedSources);
		}
		// Enabled only when the current game is an existing downloaded file with an update
		// available.
		panel.getButton(UPDATE_LOADED_GAME).setEnabled(selectedGameFileData.selectedGameFile.contains("Update available v") && o instanceof File && ((File)o).exists());
	}
	
	/**
	 * Shows the busy state on the enclosing RPDialog for the load and ends it in finally; a
	 * runtime failure is logged and shown, and false makes handleOK return false.
	 */
	private boolean loadSettingsFile(File file, List<File> sources) {
		((RPDialog)SwingUtilities.getAncestorOfClass(RPDialog.class, panel)).startBusy();
		try {
			knownSettingsFiles.loadSettingsFile(file, sources, null);
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "Exception loading settings file: " + file.getAbsolutePath(), e);
			JOptionPane.showMessageDialog(panel, e.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			((RPDialog)SwingUtilities.getAncestorOfClass(RPDialog.class, panel)).endBusy();
		}
		return true;
	}
	
	/**
	 * needGameFile is true for the games browse button and false for the sources one; a valid file
	 * is added to the known list before returning, so the following setFields lists it.
	 */
	private File chooseGameSettingsFile(boolean needGameFile) {
		JFileChooser chooser = Utilities.getChooser(SETTINGS_FILE_FILTER);

		if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION) return null;
		File file = chooser.getSelectedFile();
		if (knownSettingsFiles.validateSettingsFile(file)) {		
			String[] game = getFileGameAndSource(file, knownSettingsFiles);
			if (game == null) return null;
			String message = null;
			if (needGameFile && game[1] != null)
				message = "The selected file is not a game file, but a source file. Should it still be loaded?";
			else if (!needGameFile && game[1] == null)
				message = "The selected file is not a source file, but a game file. Should it still be loaded?";
			// Only an explicit No cancels; closing the question box still loads the file.
			if (message != null && JOptionPane.showConfirmDialog(this, message, "Load File?", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
				return null;
			knownSettingsFiles.addKnownSettingsFile(file);
		} else {
			JOptionPane.showMessageDialog(this, "Ths selected file is not a valid settings file:\n   " + file.getAbsolutePath(), "Error!", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return file;
	}
	
	private void updateFile(String game, File file) {
		// The current file is copied to a temp file before downloading. If the download fails it
		// is restored from that copy. If the restore also fails, the file is dropped from the
		// known list and the temp path is shown so it can be loaded by hand; otherwise the copy is
		// deleted.
		File temp = null;
		try {
			temp = File.createTempFile(game, SETTINGS_FILE_TYPE);
			FileUtil.copyFile(file, temp);
			
			// An IllegalStateException from this call takes the restore branch below.
			Utilities.checkGameFile(game, true);
			temp.delete();
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Unable to copy current version of the file.", e);
			JOptionPane.showMessageDialog(panel, "Unable to copy current version of the file.", "Error!", JOptionPane.ERROR_MESSAGE);
		} catch (IllegalStateException e) {
			LOGGER.log(Level.WARNING, "Unable to update the existing game file from the server.", e);
			JOptionPane.showMessageDialog(panel, "Unable to update the existing game file from the server.", "Error!", JOptionPane.ERROR_MESSAGE);
			try {
				FileUtil.copyFile(temp, file);
				temp.delete();
			} catch (IOException e2) {
				LOGGER.log(Level.WARNING,
					"Unable to restore old version of the file from:\n   " + temp.getPath(), e2);
				JOptionPane.showMessageDialog(panel, "Unable to restore old version of the file from:\n   "  + temp.getPath() +
							"\n   This file may be loaded manually. The current game file is removed from the list.",
							"Error!", JOptionPane.ERROR_MESSAGE);
				knownSettingsFiles.removeKnownSettingsFile(file);
			}
		}
	}
	
	/**
	 * Ignores events still adjusting; a null event refreshes the buttons of both lists.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e != null && e.getValueIsAdjusting()) return;
		if (e == null || e.getSource() == panel.getList(AVAILABLE_GAMES)) {
			String selected = (String)panel.getList(AVAILABLE_GAMES).getSelectedValue();
			// The label resolves through availableFiles to its group, then to its File or remote
			// String.
			Object o = selected == null ? null : availableFiles.get(selected).gameFiles.get(selected);
			assert selected == null || o != null : "Selected name can't be mapped to game file";
			// The loaded game can't be removed, since the next start selects it.
			panel.getButton(DELETE_GAME).setEnabled(o instanceof File && !Utilities.GAME_SETTINGS_FILE_DIR.equals(((File)o).getParentFile())
					&& !o.equals(knownSettingsFiles.getDefaultSettingsFile()));
			// Updating needs the update text in the label, so remote-only and current entries keep
			// it off.
			panel.getButton(UPDATE_GAME).setEnabled(selected != null && selected.contains("Update available v"));
			// Change works for both local files and remote entries.
			panel.getButton(CHANGE_GAME).setEnabled(o != null);
		}
		if (e == null || e.getSource() == panel.getList(AVAILABLE_SOURCES)) {
			String selected = (String)panel.getList(AVAILABLE_SOURCES).getSelectedValue();
			// A first entry labelled "All" counts as no selection.
			if (selected != null && selected.equals("All") && panel.getList(AVAILABLE_SOURCES).getSelectedIndex() == 0)
				selected = null;
			Object o = selected == null ? null : selectedGameFileData.sourceFiles.get(selected);
			panel.getButton(DELETE_SOURCE).setEnabled(o instanceof File && !Utilities.GAME_SETTINGS_FILE_DIR.equals(((File)o).getParentFile()));
			panel.getButton(UPDATE_SOURCE).setEnabled(selected != null && selected.contains("Update available v"));
		}
	}
	
	@Override
	public boolean handleOK() {
		try {
			File game = getDataFile(selectedGameFileData.gameFiles.get(selectedGameFileData.selectedGameFile));
			// A different game, or an update of the loaded files, counts as a change.
			changeMade = !knownSettingsFiles.getDefaultSettingsFile().equals(game) || updateLoadedFile;
			List<File> sources = new ArrayList<File>();
			int changeCount = 0;
			for (Object val : ((CheckBoxList)panel.getList(AVAILABLE_SOURCES)).getCheckBoxListSelectedValues()) {
				File file = getDataFile(selectedGameFileData.sourceFiles.get(val));
				// changeCount counts checked sources already loaded; any other checked source is a
				// change.
				if (knownSettingsFiles.getLoadedSourceFiles().contains(file))
					changeCount++;
				else
					changeMade = true;
				sources.add(file);
			}
			// Nothing to do only if the checked set equals the loaded set: loaded {A,B} with only
			// A checked gives count 1 against size 2, so it still loads.
			if (!changeMade && changeCount == knownSettingsFiles.getLoadedSourceFiles().size()) return true;
			if(doNotLoad) {
				knownSettingsFiles.setDefaultSettingsFile(game);
				knownSettingsFiles.setLoadedSourceFiles(sources);
				return true;
			} else {
				return loadSettingsFile(game, sources);
			}
		} catch (IllegalStateException e) {
			// A game or source that can't be downloaded keeps the dialog open.
			LOGGER.log(Level.WARNING, "Unable to download a game file from the server.", e);
			JOptionPane.showMessageDialog(panel, e.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * A String becomes the settings-directory file named by the download name plus the suffix,
	 * added to the known list; a File is returned as it is.
	 */
	private File getDataFile(Object fileRef) {
		File file = null;
		if (fileRef instanceof String) {
			// Remote game: download it into the settings directory first
			Utilities.checkGameFile((String)fileRef, true);
			file = new File(Utilities.GAME_SETTINGS_FILE_DIR, (String)fileRef + SETTINGS_FILE_TYPE);
				knownSettingsFiles.addKnownSettingsFile(file);
		} else
			file = (File)fileRef;
		return file;
	}

	public boolean isDoNotLoad() {
		return doNotLoad;
	}

	public void setDoNotLoad(boolean aDoNotLoad) {
		doNotLoad = aDoNotLoad;
	}

	public boolean isChangeMade() {
		return changeMade;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// After the rebuild the new file's label is selected, ready for the change button.
		if (event.getSource() == panel.getButton(BROWSE_GAME)) {
			File file = chooseGameSettingsFile(true);
			if (file == null) return;
			setFields(null, null);
			for (String key : availableFiles.keySet()) {
				if (file.equals(availableFiles.get(key).gameFiles.get(key))) {
					panel.getList(AVAILABLE_GAMES).setSelectedValue(key, true);
					break;
				}
			}
		} else if (event.getSource() == panel.getButton(DELETE_GAME)) {
			// Removes the entry from the known files only; the file stays on disk.
			String removed = (String)panel.getList(AVAILABLE_GAMES).getSelectedValue();
			int option = JOptionPane.showConfirmDialog(panel,
					"Remove from the list of available games:\n   " + removed +
					"\nThis does not delete the file it only removes the file from this list.",
					"Remove Game?", JOptionPane.YES_NO_OPTION);
			if (option != JOptionPane.YES_OPTION) return;
			knownSettingsFiles.removeKnownSettingsFile((File)availableFiles.get(removed).gameFiles.get(removed));
			setFields(null, null);
		} else if (event.getSource() == panel.getButton(UPDATE_GAME)) {
			String selected = (String)panel.getList(AVAILABLE_GAMES).getSelectedValue();
			GameFileData gfd = availableFiles.get(selected);
			// A game is updated under its group's download name.
			updateFile(gfd.downloadName, (File)gfd.gameFiles.get(selected));
			setFields(null, null);
		} else if (event.getSource() == panel.getButton(BROWSE_SOURCE)) {
			File file = chooseGameSettingsFile(false);
			if (file == null) return;
			setFields(null, null);
			for (String key : selectedGameFileData.sourceFiles.keySet()) {
				if (file.equals(selectedGameFileData.sourceFiles.get(key))) {
					((CheckBoxList)panel.getList(AVAILABLE_SOURCES)).addCheckBoxListSelectedValue(key, true);
					break;
				}
			}
		} else if (event.getSource() == panel.getButton(DELETE_SOURCE)) {
			String removed = (String)panel.getList(AVAILABLE_SOURCES).getSelectedValue();
			int option = JOptionPane.showConfirmDialog(panel,
					"Remove from the list of available sources:\n   " + removed +
					"\nThis does not delete the file it only removes the file from this list.",
					"Remove Source?", JOptionPane.YES_NO_OPTION);
			if (option != JOptionPane.YES_OPTION) return;
			knownSettingsFiles.removeKnownSettingsFile((File)selectedGameFileData.sourceFiles.get(removed));
			setFields(null, null);
		} else if (event.getSource() == panel.getButton(UPDATE_SOURCE)) {
			String selected = (String)panel.getList(AVAILABLE_SOURCES).getSelectedValue();
			File file = (File)selectedGameFileData.sourceFiles.get(selected);
			String name = file.getName();
			// A source's download name is its file name without the extension.
			name = name.substring(0, name.lastIndexOf('.'));
			// Read before the rebuild, because updating changes the label that was checked.
			boolean checked = Arrays.asList(((CheckBoxList)panel.getList(AVAILABLE_SOURCES)).getCheckBoxListSelectedValues()).contains(selected);
			updateFile(name, file);
			// Updating a loaded source forces handleOK to reload.
			updateLoadedFile |= knownSettingsFiles.getLoadedSourceFiles().contains(file);
			setFields(null, null);
			// The updated source is listed under its new version; a checked one stays checked.
			for (String key : selectedGameFileData.sourceFiles.keySet()) {
				if (checked && file.equals(selectedGameFileData.sourceFiles.get(key)))
					((CheckBoxList)panel.getList(AVAILABLE_SOURCES)).addCheckBoxListSelectedValue(key, false);
			}
		} else if (event.getSource() == panel.getButton(UPDATE_LOADED_GAME)) {
			// Updates the current game and forces a reload on OK.
			updateFile(selectedGameFileData.downloadName, (File)selectedGameFileData.gameFiles.get(selectedGameFileData.selectedGameFile));
			updateLoadedFile = true;
			setFields(null, null);
		} else if (event.getSource() == panel.getButton(CHANGE_GAME)) {
			String selected = (String)panel.getList(AVAILABLE_GAMES).getSelectedValue();
			Object o = availableFiles.get(selected).gameFiles.get(selected);
			// Going back to the default game checks its loaded sources again; for any other game
			// the checked labels are carried over by name.
			setFields(o, o.equals(knownSettingsFiles.getDefaultSettingsFile()) ? (List) knownSettingsFiles.getLoadedSourceFiles() : null);
		} else
			super.actionPerformed(event);
	}

	/**
	 * Returns {game name, source name}; a null source marks a game file. A missing game name is
	 * handled as a read failure: the file is logged, removed from the known list with a message if
	 * it was known, and null is returned, with the file closed in every case.
	 */
	public static String[] getFileGameAndSource(File file, KnownSettingsFiles knownSettingsFiles) {
		PackedFile pFile = new PackedFile(file);
		String[] ret = new String[2];
		try {
			ret[0] = pFile.getProperty(GAME_NAME);
			if (ret[0] == null) throw new IOException();
			ret[1] = pFile.getProperty("source");
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Bad game file: " + file.getAbsolutePath());
			if (knownSettingsFiles.getKnownSettingsFiles().contains(file)) {
				JOptionPane.showMessageDialog(null, "An invalid settings file has been removed from the list of known games:\n" + file, "Error!", JOptionPane.ERROR_MESSAGE);
				knownSettingsFiles.removeKnownSettingsFile(file);
			}
			return null;
		} finally {
			pFile.close();
		}
		return ret;
	}

}
