/*
 * Shows a modal dialog for entering X and Y scale factors, with the fields prefilled from the
 * values passed in. OK and Cancel each record whether the user confirmed and close the dialog.
 * After the dialog closes, the caller checks getResult and then reads the numbers, which getScaleX
 * and getScaleY parse from the field text on each call.
 */
package editor.dialogs;

import editor.project.Project;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ScaleDialog extends JDialog {
    private Project mProject;
    /**
     * Defaults to false, so closing the window without pressing a button reads as cancelled.
     */
    boolean mResult;

    JTextField mX;
    JTextField mY;

    JButton mOK;
    JButton mCancel;

    public ScaleDialog(Project aProject, float aX, float aY) {
        // The cast selects the JDialog constructor that takes a Dialog owner; the dialog is
        // created with no owner.
        super((JDialog)null,"Global scale", true);
        mProject = aProject;

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Labels go in column 0 and text fields in column 1 for rows 0 and 1; row 2 holds Cancel
        // on the left and OK on the right, all stretched horizontally.
        c.gridx = 0; c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(new JLabel("Scale X: "), c);
        c.gridx = 1; mX = new JTextField(); add(mX, c);
        c.gridx = 0; c.gridy = 1; add(new JLabel("Scale Y: "), c);
        c.gridx = 1; mY = new JTextField(); add(mY, c);

        c.gridx = 0; c.gridy = 2; mCancel = new JButton("Cancel");
        mCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mResult = false;
                dispose();
            }
        });
        add(mCancel, c);
        c.gridx = 1; c.gridy = 2; mOK = new JButton("OK");
        mOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mResult = true;
                dispose();
            }
        });
        add(mOK, c);

        pack();
        setLocationRelativeTo(getOwner());
        // The starting values are shown with Float.toString; for example, 1.0f appears as "1.0".
        mX.setText(Float.toString(aX));
        mY.setText(Float.toString(aY));
    }

    public boolean getResult() {
        return mResult;
    }

    public float getScaleX() {
        // The text is parsed on every call; if it is not a valid number, Float.parseFloat throws
        // NumberFormatException.
        return Float.parseFloat(mX.getText());
    }

    public float getScaleY() {
        return Float.parseFloat(mY.getText());
    }

}
