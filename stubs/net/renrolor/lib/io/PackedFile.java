/* Stand-in for the outside library net.renrolor.lib.io, which can't be had: the .rpgame format. */
package net.renrolor.lib.io;

import java.io.File;

/** A game file (.rpgame). TODO: filled in by the game-selection work. */
public class PackedFile {
    public PackedFile(File aFile) {
    }

    public String getProperty(String aName) throws java.io.IOException {
        return null;
    }

    public void close() {
    }
}
