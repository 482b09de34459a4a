/*
 * Shows a modal dialog that asks whether a just-loaded sprite sheet should replace the current
 * sprites or be added to them, and records the answer as one of the RESULT_ constants. The
 * constructor builds the controls, packs the window and centres it on its owner. Because the
 * dialog is modal, a caller that shows it is blocked until a button handler disposes it, and can
 * then read the choice with getResult. Closing the window without pressing a button leaves the
 * initial cancel value in place.
 */
package editor.dialogs;

import editor.Resources;
import editor.components.VerticalStaticJPanel;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AddSpriteSetDialog extends JDialog implements ActionListener {
    
    public static final int RESULT_REPLACE = 1;
    public static final int RESULT_ADD = 2;
    public static final int RESULT_CANCEL = -1;
    
    /**
     * Starts as cancel, so a dialog closed by its window frame rather than by a button still
     * reports RESULT_CANCEL.
     */
    private int result = RESULT_CANCEL;
    
    private JButton buttonReplace;
    private JButton buttonAdd;
    private JButton buttonCancel;
    
    private static final String DIALOG_TITLE = Resources.getString("message.spriteset.loaded.title");
    private static final String LABEL_MSG = Resources.getString("message.spriteset.loaded.text");
    
    private static final String BUTTON_REPLACE = Resources.getString("button.replace");
    private static final String BUTTON_ADD = Resources.getString("button.add");
    private static final String BUTTON_CANCEL = Resources.getString("button.cancel");
    
    public AddSpriteSetDialog(Dialog parent, String spriteSheetPath) {
        super(parent, DIALOG_TITLE, true);
        init(spriteSheetPath);
        pack();
        setLocationRelativeTo(getOwner());
    }
    
    private void init(String spriteSheetPath) {
        // The label text comes from the localized message with the sprite sheet path inserted
        // through Resources.replace.
        JLabel msg = new JLabel(Resources.replace(LABEL_MSG, spriteSheetPath));
        
        JPanel msgPanel = new VerticalStaticJPanel();
        msgPanel.setLayout(new BoxLayout(msgPanel, BoxLayout.X_AXIS));
        msgPanel.add(msg);
        
        buttonReplace = new JButton(BUTTON_REPLACE);
        buttonReplace.addActionListener(this);
        buttonAdd = new JButton(BUTTON_ADD);
        buttonAdd.addActionListener(this);
        buttonCancel = new JButton(BUTTON_CANCEL);
        buttonCancel.addActionListener(this);
        
        JPanel buttonPanel = new VerticalStaticJPanel();
        // One row of three equal cells with 5-pixel gaps, so all three buttons get the width of
        // the widest label.
        buttonPanel.setLayout(new GridLayout(1, 3, 5, 5));
        buttonPanel.add(buttonReplace);
        buttonPanel.add(buttonAdd);
        buttonPanel.add(buttonCancel);
        
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
        dialogPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        dialogPanel.add(msgPanel);
        dialogPanel.add(Box.createVerticalStrut(25));
        dialogPanel.add(buttonPanel);
        
        getContentPane().add(dialogPanel);
        
        // Pressing Enter activates Replace.
        getRootPane().setDefaultButton(buttonReplace);
    }
    
    public int getResult() {
        return result;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // A JButton's action command defaults to its label text, so comparing against the label
        // constants tells the buttons apart; any command that matches neither label, including
        // Cancel, falls through to RESULT_CANCEL.
        if (command.equals(BUTTON_REPLACE)) {
            result = RESULT_REPLACE;
        } else if (command.equals(BUTTON_ADD)) {
            result = RESULT_ADD;
        } else {
            result = RESULT_CANCEL;
        }
        // Disposing ends the modal wait in the caller after the result has been stored.
        dispose();
    }
}
