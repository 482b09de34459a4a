package editor.actions;

import editor.EditorFrame;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Basic action for this GUI. Support commong operations for description/key press assigment.
 */
public abstract class AbstractCommonAction extends AbstractAction {

    /** The frame that has this action*/
    protected final EditorFrame editorFrame;

    public AbstractCommonAction(EditorFrame editor, String name, String description){
        super(name);

        putValue(SHORT_DESCRIPTION, description);
        putValue(ACTION_COMMAND_KEY, name);
        editorFrame = editor;
    }

    /** Tells the user that the action failed, and why. */
    protected void showError(String message, Exception ex) {
        JOptionPane.showMessageDialog(editorFrame, message + "\n" + ex.getMessage(), (String) getValue(NAME), JOptionPane.ERROR_MESSAGE);
    }
}
