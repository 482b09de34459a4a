/*
 * Swing action bound to Ctrl+P that opens a property dialog over the project's sprite property
 * collection. Afterwards it refreshes the left panel's properties table and repaints the frame, so
 * changes made in the dialog become visible.
 */
package editor.actions;

import editor.EditorFrame;
import editor.Resources;
import editor.dialogs.ManagePropertyDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * This is the action that calls the Manage Sprite Properties dialog.
 */
public class ManageSpriteProperties extends AbstractCommonAction {

    public ManageSpriteProperties(EditorFrame editor) {
        super(editor,
                Resources.getString("action.sprite.manageproperties.name"),
                Resources.getString("action.sprite.manageproperties.tooltip"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control P"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println( "manage properties ...");

        // The dialog gets a null owner and works on the object that getSpriteProperties returns.
        ManagePropertyDialog m = new ManagePropertyDialog(null, editorFrame.getProject().getSpriteProperties());
        m.setVisible(true);

        // Runs as soon as setVisible returns and tells the properties table to re-read every row;
        // if the dialog is modal, that happens after the user closes it.
        editorFrame.getLeftPanel().getPropertiesTableModel().fireTableDataChanged();
        editorFrame.repaint();
    }
}
