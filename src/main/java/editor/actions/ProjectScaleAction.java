/*
 * Opens a scale dialog filled with the project's current X and Y scale. If the user confirms, it
 * stores the new factors on the project, asks every sprite to rescale its image, and repaints the
 * editor.
 */
package editor.actions;

import editor.EditorFrame;
import editor.dialogs.ScaleDialog;
import editor.project.Project;
import editor.project.Sprite;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Used to rescale the entire sprite set.
 */
public class ProjectScaleAction extends AbstractCommonAction {

    public ProjectScaleAction(EditorFrame editor) {
        super(editor, "Global scale ...", "Global scale of all sprites");

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Project project = editorFrame.getProject();

        ScaleDialog d = new ScaleDialog(project, project.getScaleX(), project.getScaleY());
        d.setVisible(true);

        // When the dialog is cancelled, the project and all sprites keep their scale.
        if (d.getResult()) {

            float xScale = d.getScaleX();
            float yScale = d.getScaleY();

            // The new factors are stored on the project before any sprite rescales.
            project.setScaleX(xScale);
            project.setScaleY(yScale);

            List<Sprite> sprites = project.getSpriteList();

            for (Sprite sprite : sprites ) {
                sprite.scaleImage();
            }
            editorFrame.repaint();
        }
    }
}
