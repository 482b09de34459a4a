/*
 * Horizontal toolbar for the sprite paint panel. Four arrow buttons move its center by 5, and a
 * slider sets its magnitude from 1 to 16. The checkboxes, padding field and format combo read
 * their starting values from the editor and write changes back to it through
 * spritePaintPanel.editor. Each handler ends by repainting the paint panel.
 */
package editor.components;

import editor.Resources;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpritePaintControlsPanel extends VerticalStaticJPanel implements ActionListener, ChangeListener
{

	private SpritePaintPanel spritePaintPanel;

	private JButton upButton;

	private JButton downButton;

	private JButton leftButton;

	private JButton rightButton;

	private JLabel magnitude;

	public JCheckBox littleEndian;
	
	public JCheckBox potAlign;
	
	public JCheckBox spriteBorder;
	
	public JComboBox mExportFormat;
	
	public JTextField padding;
	
	public JCheckBox mExportNormalMap;
	

	public SpritePaintControlsPanel(SpritePaintPanel s)
	{
		this.spritePaintPanel = s;

		init();
	}

	private void init()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		upButton = new JButton(Resources.getIcon("up.png"));
		downButton = new JButton(Resources.getIcon("down.png"));
		leftButton = new JButton(Resources.getIcon("left.png"));
		rightButton = new JButton(Resources.getIcon("right.png"));

		// JSlider rejects a starting value outside 1 to 16, so the paint panel's magnitude must
		// already be in that range.
		JSlider slider = new JSlider(1, 16, spritePaintPanel.getMagnitude());
		// Setting minimum, preferred and maximum widths to 100 pins the slider's width, since
		// BoxLayout would otherwise stretch it.
		slider.setPreferredSize(new Dimension(100, slider.getPreferredSize().height));
		slider.setMinimumSize(new Dimension(100, slider.getPreferredSize().height));
		slider.setMaximumSize(new Dimension(100, slider.getPreferredSize().height));
		
		littleEndian = new JCheckBox("Little Endian", spritePaintPanel.editor.getLittleEndian());
		littleEndian.addActionListener(this);
		// The checkbox names are the keys actionPerformed compares, while buttons are told apart
		// by identity.
		littleEndian.setName("littleEndian");
		
		potAlign = new JCheckBox("POT Texture", spritePaintPanel.editor.isPotAlign());
		potAlign.addActionListener(this);
		potAlign.setName("POT");
		
		// text field to input padding
		padding = new JTextField("" + spritePaintPanel.editor.getPadding());
		// Pressing Enter in the field fires actionPerformed, which parses the padding.
		padding.addActionListener(this);
	   // Fixed at 20 pixels wide so BoxLayout does not stretch the field.
	   Dimension paddingDim = new Dimension(20, padding.getPreferredSize().height);
		padding.setPreferredSize(paddingDim);
		padding.setMaximumSize(paddingDim);
		padding.setMinimumSize(paddingDim);
		
		
		
		
		JLabel label = new JLabel("Padding:");
		
		spriteBorder = new JCheckBox("Sprite Border", spritePaintPanel.editor.isSpriteBorder());
		spriteBorder.addActionListener(this);
		spriteBorder.setName("spriteBorder");
		
		JLabel comboLabel = new JLabel("Format:");
		
		// The selected entry's text itself is passed to the editor as the export format, so
		// renaming an entry changes the value the editor receives.
		mExportFormat = new JComboBox(new String[] {"DAT", "XML", "JS", "JSON - Texture Packer", "JSON - TP+Properties"});
		
		mExportFormat.addActionListener(this);
	   mExportFormat.setName("ExportFormat");
		mExportFormat.setMaximumSize(new Dimension(100, mExportFormat.getPreferredSize().height));
		mExportFormat.setPreferredSize(new Dimension(100, mExportFormat.getPreferredSize().height));
		
		mExportNormalMap = new JCheckBox("Normal Map", spritePaintPanel.editor.getExportNormalMap());
		mExportNormalMap.addActionListener(this);
		mExportNormalMap.setName("normalMap");
		

		upButton.addActionListener(this);
		downButton.addActionListener(this);
		leftButton.addActionListener(this);
		rightButton.addActionListener(this);
		slider.addChangeListener(this);

		magnitude = new JLabel("" + spritePaintPanel.getMagnitude());

		add(upButton);
		add(Box.createHorizontalStrut(5));
		add(downButton);
		add(Box.createHorizontalStrut(5));
		add(leftButton);
		add(Box.createHorizontalStrut(5));
		add(rightButton);
		add(Box.createHorizontalStrut(5));
		add(slider);
		add(Box.createHorizontalStrut(5));
		add(magnitude);
		add(Box.createHorizontalStrut(20));
		add(littleEndian);
		add(Box.createHorizontalStrut(5));
		add(potAlign);
		add(Box.createHorizontalStrut(5));
		add(label);
		add(padding);
		add(Box.createHorizontalStrut(5));
		add(spriteBorder);
		
		add(Box.createHorizontalStrut(5));		
		add(comboLabel);
		add(mExportFormat);
		add(Box.createHorizontalStrut(5));
		add(mExportNormalMap);

		// The glue takes up leftover width so the controls stay packed at the left.
		add(Box.createHorizontalGlue());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on source type: the four buttons, the four named checkboxes, the padding
		// field, and otherwise the format combo, the only other source registered here.
		if (e.getSource() instanceof JButton)
		{
			JButton b = (JButton) e.getSource();

			// Each press moves the center by 5 units, e.g. up changes a center Y of 100 to 95.
			if (b == upButton) {
				spritePaintPanel.setCenterY(spritePaintPanel.getCenterY() - 5);
			}

			if (b == downButton) {
				spritePaintPanel.setCenterY(spritePaintPanel.getCenterY() + 5);
			}

			if (b == leftButton) {
				spritePaintPanel.setCenterX(spritePaintPanel.getCenterX() - 5);
			}

			if (b == rightButton) {
				spritePaintPanel.setCenterX(spritePaintPanel.getCenterX() + 5);
			}
		}
		else if (e.getSource() instanceof JCheckBox)
		{
			// Names are compared without regard to case against those set in init.
			String name = ((JCheckBox) e.getSource()).getName();

			// set endianity
			if (name.equalsIgnoreCase("littleEndian"))
				spritePaintPanel.editor.setLittleEndian(littleEndian.isSelected());
			else
			// set POT alignment
			if (name.equalsIgnoreCase("POT"))
				spritePaintPanel.editor.setPotAlign(potAlign.isSelected());
			else
			if (name.equalsIgnoreCase("spriteBorder"))
				spritePaintPanel.editor.setSpriteBorder(spriteBorder.isSelected());
			else
			if (name.equalsIgnoreCase("normalMap"))
				spritePaintPanel.editor.setExportNormalMap(mExportNormalMap.isSelected());
		}
		else if (e.getSource() instanceof JTextField)
		{
			try {
				// The text must be a plain decimal integer, e.g. "12"; anything else, such as "
				// 12", throws, and the field is reset to the editor's current padding.
				spritePaintPanel.editor.setPadding(new Integer(padding.getText()));
			} catch (NumberFormatException ex) {
				padding.setText("" + spritePaintPanel.editor.getPadding()); // not a number: the padding stays
			}
		}
		else
		{
				String name = ((JComboBox) e.getSource()).getName();
				if (name.equalsIgnoreCase("ExportFormat"))
					spritePaintPanel.editor.setExportFormat((String)mExportFormat.getSelectedItem());
			
		}

		spritePaintPanel.repaint();
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// The slider is the only source registered for change events.
		JSlider s = (JSlider) e.getSource();

		spritePaintPanel.setMagnitude(s.getValue());
		// The label shows the value read back from the paint panel after setting it.
		magnitude.setText("" + spritePaintPanel.getMagnitude());

		spritePaintPanel.repaint();
	}

}
