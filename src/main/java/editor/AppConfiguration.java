package editor;

import java.util.prefs.Preferences;

/**
 * The editor's settings kept between runs (the last opened files).
 */
public class AppConfiguration {

    public static Preferences node(String name) {
        return Preferences.userNodeForPackage(AppConfiguration.class).node(name);
    }
}
