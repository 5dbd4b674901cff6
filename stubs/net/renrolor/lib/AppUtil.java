/* Stand-in for the outside library net.renrolor.lib, which can't be had. */
package net.renrolor.lib;

import java.io.File;

/** The application's home folder. */
public class AppUtil {
    /** The system property that names the home folder; else ~/.chartool. */
    public static final String APP_HOME_PROPERTY = "chartool.home";

    /** Gets a folder under the app home, created if missing. */
    public static File getAppHome(String aSubDir) {
        String home = System.getProperty(APP_HOME_PROPERTY);
        File dir = home != null ? new File(home) : new File(System.getProperty("user.home"), ".chartool");
        if (aSubDir != null)
            dir = new File(dir, aSubDir);
        dir.mkdirs();
        return dir;
    }
}
