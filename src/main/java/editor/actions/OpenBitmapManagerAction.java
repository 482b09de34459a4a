/*
 * Swing action bound to Ctrl+M with mnemonic B whose handler only writes a line to standard
 * output.
 */
package editor.actions;

import editor.EditorFrame;
import editor.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * This is the action that opens the bitmap manager for this project
 */
public class OpenBitmapManagerAction extends AbstractCommonAction {

    public OpenBitmapManagerAction(EditorFrame editor) {
        super(editor,
                Resources.getString("action.bitmap.openbitmapmanager.name"),
                Resources.getString("action.bitmap.openbitmapmanager.tooltip"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_B);
        // The menu mnemonic is B while the accelerator uses M, so the two keys differ for this
        // action.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control M"));

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println( "Open bitmap manager...");
    }

}
