/*
 * Swing action bound to Alt+F4 with mnemonic E that lets the editor frame run its exit handling
 * and then ends the JVM.
 */
package editor.actions;

import editor.EditorFrame;
import editor.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * This is the action that called when the user is exiting the application
 */
public class ExitAppAction extends AbstractCommonAction {

    public ExitAppAction( EditorFrame editor) {
        super(editor,
                Resources.getString("action.file.exit.name"),
                Resources.getString("action.file.exit.tooltip"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_E);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt F4"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println( "Exit ...");

        editorFrame.exitApp();
        // Reached only if exitApp returns normally; it then ends the process with status 0 no
        // matter which windows are still open.
        System.exit(0);
    }

}
