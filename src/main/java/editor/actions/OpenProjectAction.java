package editor.actions;

import editor.AppConfiguration;
import editor.EditorFrame;
import editor.Resources;
import editor.project.Project;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This is the action that opens a project.
 */
public class OpenProjectAction extends AbstractCommonAction {

    public OpenProjectAction(EditorFrame editor) {
        super(editor,
                Resources.getString("action.file.openproject.name"),
                Resources.getString("action.file.openproject.tooltip"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_O);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control O"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println( "Open project ...");

        // Start in the location of the last opened file
        String startLocation = AppConfiguration.node("recent").get("file0", null);

        JFileChooser chooser = new JFileChooser(startLocation); // Current file path
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "LorbeNo2 project files ...", "prj", "xml");
        chooser.setFileFilter(filter);

        int returnVal = chooser.showOpenDialog(editorFrame);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            // Cancel pressed
            return;
        }
        File f = new File(chooser.getSelectedFile().getAbsolutePath());
        String fileName = f.getName(); // And the file Project name
        if (fileName.indexOf('.') > 0)
            fileName = fileName.substring(0, fileName.indexOf('.'));

        System.out.println("Opening project file " + fileName);

        // Store the new recent opened file into prefereces
        AppConfiguration.node("recent").put("file0", f.getAbsolutePath());

        // Create the new project and load the data
        Project p = new Project(fileName);
        p.setProjectPath(new File(f.getAbsolutePath()).getParent());

        editorFrame.setProject(p);
        try {
            p.loadProject(f);
        } catch (Exception ex) {
            System.out.println("ERROR loading the file");
            showError("ERROR loading the file", ex);
        }


    }

}
