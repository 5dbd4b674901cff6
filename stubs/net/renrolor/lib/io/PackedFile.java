/* Stand-in for the outside library net.renrolor.lib.io, which can't be had: the .rpgame format. */
package net.renrolor.lib.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A game file (.rpgame): a zip holding the entry {@link #PROPERTIES} (a properties file with
 * <code>gameName</code>, and <code>source</code> for a source file) and the entry {@link #CONTENT}
 * (the game-settings XML).
 */
public class PackedFile {
    public static final String PROPERTIES = "properties";
    public static final String CONTENT = "content";

    private final File file;
    private ZipFile zip;
    private Properties properties;

    public PackedFile(File aFile) {
        file = aFile;
    }

    /** Gets a property of the file; an IOException for a file that is not a game file. */
    public String getProperty(String aName) throws IOException {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = getEntry(PROPERTIES)) {
                properties.load(in);
            }
        }
        return properties.getProperty(aName);
    }

    /** Gets a reader of the content (UTF-8); the caller closes it. */
    public Reader getContent() throws IOException {
        return new InputStreamReader(getEntry(CONTENT), StandardCharsets.UTF_8);
    }

    private InputStream getEntry(String aName) throws IOException {
        if (zip == null)
            zip = new ZipFile(file);
        ZipEntry entry = zip.getEntry(aName);
        if (entry == null)
            throw new IOException("No " + aName + " in " + file);
        return zip.getInputStream(entry);
    }

    public void close() {
        try {
            if (zip != null)
                zip.close();
        } catch (IOException e) {
            // nothing left to do
        }
        zip = null;
    }
}
