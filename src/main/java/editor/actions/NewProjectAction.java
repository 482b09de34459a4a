/*
 * Swing action bound to Ctrl+N that asks for a save location, builds a new project named after the
 * chosen file, installs it in the editor and writes it out at once. The file chooser starts at the
 * location the application's code was loaded from and shows only xml files. A failed save is
 * printed and passed to showError, and the new project stays installed.
 */
package editor.actions;

import editor.EditorFrame;
import editor.Resources;
import editor.project.Project;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This is the action called when the user is creating a new project.
 */
public class NewProjectAction extends AbstractCommonAction {

    public NewProjectAction(EditorFrame editor) {
        super(editor,
                Resources.getString("action.file.newproject.name"),
                Resources.getString("action.file.newproject.tooltip"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control N"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println( "New Project ...");

        // Get the path of current JAR
        String initialPath = NewProjectAction.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        JFileChooser save = new JFileChooser(initialPath); // Current file path

        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Project file  ...", "xml");
        save.setFileFilter(filter);

        // Anything other than approval, such as cancel or an error, leaves the current project
        // untouched.
        int returnVal = save.showSaveDialog(editorFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Only the parent directory becomes the project path; the file name supplies the
            // project name.
            String savePath = save.getSelectedFile().getParent();
            String name = save.getSelectedFile().getName(); // And the file Project name
            // Cuts at the first dot, so 'level.v2.xml' gives 'level'; a name with no dot, or one
            // whose only dot is at index 0, is kept whole.
            if ( name.indexOf(".") > 0)
                name = name.substring(0, name.indexOf("."));

            // The new project is set on the frame singleton, while the next lines read it back
            // through the inherited editorFrame; both must be the same frame for the path and the
            // save to reach the new project.
            EditorFrame ed = EditorFrame.getEditorFrame();
            Project p = new Project(name);
            ed.setProject(p);

            editorFrame.getProject().setProjectPath(savePath);

            try {
                // The project is written immediately, so the chosen location holds a file right
                // after creation.
                editorFrame.getProject().saveProject(false);
            } catch (IOException ex) {
                System.out.println("Errror creating project");
                showError("ERROR creating project", ex);
            }
        } // else cancel
    }
}
