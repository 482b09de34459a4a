package editor;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Access to the texts of the editor (editor/resources.properties) and to its icons.
 */
public class Resources {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("editor.resources");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static Icon getIcon(String name) {
        return new ImageIcon(Resources.class.getResource("/editor/icons/" + name));
    }

    /**
     * Puts the value in place of {0} in the text.
     */
    public static String replace(String text, String value) {
        return text.replace("{0}", value);
    }
}
