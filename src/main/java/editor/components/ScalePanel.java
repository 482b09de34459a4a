/*
 * Panel with Scale X and Scale Y fields and a Scale button that parses both and passes them to the
 * left panel's rescale; setScale fills the fields from a sprite.
 */
package editor.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ScalePanel extends JPanel
{

	JTextField		mX;

	JTextField		mY;

	JButton			mScale;

	LeftPanel	mLeftPanel;

	public ScalePanel(LeftPanel aLeftPanel)
	{
		mLeftPanel = aLeftPanel;
		
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		// The constraints object is reused, so this weight and the horizontal fill apply to every
		// cell; the button row then spans both columns.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		add(new JLabel("Scale X: "), c);
		c.gridx = 1;
		mX = new JTextField();
		add(mX, c);

		c.gridx = 0;
		c.gridy = 1;
		add(new JLabel("Scale Y: "), c);
		c.gridx = 1;
		mY = new JTextField();
		add(mY, c);

		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		mScale = new JButton("Scale");
		mScale.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				float sx, sy;
				// Both values are parsed before anything changes, so "1.5" with "abc" shows the
				// message and leaves the scale as it was.
				try
				{
					sx = Float.parseFloat(mX.getText());
					sy = Float.parseFloat(mY.getText());
				}
				catch (NumberFormatException ex)
				{
					JOptionPane.showMessageDialog(ScalePanel.this, "Scale X and Scale Y must be numbers.");
					return;
				}
				
				mLeftPanel.rescale(sx, sy);
			}
		});
		add(mScale, c);
	}

	void setScale(float aScaleX, float aScaleY)
	{
		// Float.toString shows whole numbers with a decimal, e.g. 2 as "2.0".
		mX.setText(Float.toString(aScaleX));
		mY.setText(Float.toString(aScaleY));
	}
}
