/*
 * Swing action bound to Ctrl+A with mnemonic A; when fired it logs a line and asks the editor
 * frame's current project to add a sprite set.
 */
package editor.actions;

import editor.EditorFrame;
import editor.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * This is the action that adds new bitmap.
 */
public class AddBitmapAction extends AbstractCommonAction {

    public AddBitmapAction(EditorFrame editor) {
        super(editor,
                Resources.getString("action.bitmap.addbitmap.name"),
                Resources.getString("action.bitmap.addbitmap.tooltip"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_A);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control A"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println( "Add bitmap ...");

        // The project is looked up each time the action fires, so a project swapped in after
        // construction is the one that gets the new set.
        editorFrame.getProject().addSpriteSet();
    }
}
