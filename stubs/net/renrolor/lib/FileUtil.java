/* Stand-in for the outside library net.renrolor.lib, which can't be had. */
package net.renrolor.lib;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File helpers. */
public class FileUtil {
    public static void copyFile(File aFrom, File aTo) throws IOException {
        Files.copy(aFrom.toPath(), aTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
