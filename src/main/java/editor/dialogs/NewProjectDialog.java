/*
 * Shows a modal dialog asking for a name for a new project, with the field prefilled with a
 * localized default name. On OK it creates a Project from the entered text and installs it on the
 * editor frame; Cancel only closes the dialog. The constructor builds the controls, packs the
 * window and centres it on the owner.
 */
package editor.dialogs;

import editor.EditorFrame;
import editor.Resources;
import editor.components.VerticalStaticJPanel;
import editor.project.Project;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewProjectDialog extends JDialog implements ActionListener {
    
    private JTextField projectNameEntry;
    private JButton buttonOK;
    private JButton buttonCancel;
    
    private static final String DIALOG_TITLE = Resources.getString("dialog.project.title");
    
    private static final String BUTTON_OK = Resources.getString("button.ok");
    private static final String BUTTON_CANCEL = Resources.getString("button.cancel");
    
    private static final String LABEL_ENTERNAME = Resources.getString("dialog.project.entername.label");
    private static final String PROJECT_DEFAULT_NAME = Resources.getString("dialog.project.defaultname.text");
    
    public NewProjectDialog(Dialog parent) {
        super(parent, DIALOG_TITLE, true);
        init();
        pack();
        setLocationRelativeTo(getOwner());
    }
    
    private void init() {
        JLabel enterNameLabel = new JLabel(LABEL_ENTERNAME);
        // The 20-column setting sizes the field's preferred width; the text starts as the
        // localized default name.
        projectNameEntry = new JTextField(PROJECT_DEFAULT_NAME, 20);
        
        JPanel namePanel = new VerticalStaticJPanel();
        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
        namePanel.add(enterNameLabel);
        namePanel.add(Box.createHorizontalStrut(5));
        namePanel.add(projectNameEntry);
        
        buttonOK = new JButton(BUTTON_OK);
        buttonOK.addActionListener(this);
        buttonCancel = new JButton(BUTTON_CANCEL);
        buttonCancel.addActionListener(this);
        
        JPanel buttonPanel = new VerticalStaticJPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(buttonOK);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(buttonCancel);
        
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
        dialogPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        dialogPanel.add(namePanel);
        dialogPanel.add(Box.createVerticalStrut(5));
        dialogPanel.add(buttonPanel);
        
        getContentPane().add(dialogPanel);
        
        // Pressing Enter in the name field triggers OK.
        getRootPane().setDefaultButton(buttonOK);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The action command equals the button label, so only the OK label creates a project. The
        // entered text is passed exactly as typed, including when it is empty.
        if (e.getActionCommand().equals(BUTTON_OK)) {
            EditorFrame ed = EditorFrame.getEditorFrame();
            Project p = new Project(projectNameEntry.getText());
            ed.setProject(p);
        }
        
        // Both buttons dispose the dialog, which ends the modal wait in the caller.
        dispose();
    }
}
