/*
 * Swing action bound to Ctrl+S that saves the editor's current project with saveProject(true). An
 * IOException is reported on standard output and through showError.
 */
package editor.actions;

import editor.EditorFrame;
import editor.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.KeyStroke;

/**
 * This is the action called when the user will save current project
 */
public class SaveProjectAction extends AbstractCommonAction {

    public SaveProjectAction( EditorFrame editor) {
        super(editor,
                Resources.getString("action.file.saveproject.name"),
                Resources.getString("action.file.saveproject.tooltip"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_S);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control S"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println( "Save project ...");
        try {
            // The project is fetched when the action fires, so it saves whatever project the frame
            // holds at that moment, including one just made by NewProjectAction.
            editorFrame.getProject().saveProject(true);
        } catch (IOException ex) {
            System.out.println("ERROR when saving ...");
            showError("ERROR when saving ...", ex);
        }

    }
}
