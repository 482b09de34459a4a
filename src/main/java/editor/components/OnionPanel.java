/*
 * Column of three checkboxes that pass their state to the sprite paint panel: lock image, show
 * background color and show grid. The paint panel is only told about a box when it is clicked, so
 * until then it uses its own starting values, while the boxes start as unchecked, unchecked and
 * checked.
 */
package editor.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class OnionPanel extends JPanel implements ActionListener
{

	private SpritePaintPanel spritePaintPanel;

	public OnionPanel(SpritePaintPanel aSpritePaintPanel)
	{
		spritePaintPanel = aSpritePaintPanel;

		init();
	}

	private void init()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setPreferredSize(new Dimension(10, 100));
		setAlignmentX(Component.LEFT_ALIGNMENT);

		JCheckBox lockImage = new JCheckBox("Lock Image", false);
		lockImage.addActionListener(this);
		// The action commands tell the boxes apart in actionPerformed, where they are matched
		// without regard to case.
		lockImage.setActionCommand("LOCK");

		JCheckBox displayBGColor = new JCheckBox("Display BG Color", false);
		displayBGColor.addActionListener(this);
		displayBGColor.setActionCommand("DISPLAY");

		JCheckBox showGrid = new JCheckBox("Show grid", true);
		showGrid.addActionListener(this);
		showGrid.setActionCommand("GRID");

		add(lockImage);
		add(displayBGColor);
		add(showGrid);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

		if (e.getActionCommand().equalsIgnoreCase("LOCK"))
		{
			// Each branch reads the clicked box's own state from the event source.
			spritePaintPanel.setLock(((JCheckBox) e.getSource()).isSelected());
		}
		else if (e.getActionCommand().equalsIgnoreCase("DISPLAY"))
		{
			spritePaintPanel.setBG(((JCheckBox) e.getSource()).isSelected());
		}
		else if (e.getActionCommand().equalsIgnoreCase("GRID"))
		{
			spritePaintPanel.setGrid(((JCheckBox) e.getSource()).isSelected());
		}
	}

}
