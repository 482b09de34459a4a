/*
 * A file chooser whose dialog gets an extra row of three unchecked checkboxes along its south
 * edge, asking about sprite borders, adding a count to names, and fonts. The checkboxes exist only
 * once createDialog has run, so the three getters need the dialog to have been created first.
 */
package editor.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class BitmapFileChooser extends JFileChooser
{
	JCheckBox	mHasBorder;
	
	JCheckBox	mCountSprites;
	
	JCheckBox	mIsFont;

	public BitmapFileChooser(String aStartLocation)
	{
		super(aStartLocation);
	}
	
	@Override
	protected JDialog createDialog(Component parent)
	throws HeadlessException
	{
		JDialog dialog = super.createDialog(parent);

		// add custom components to the dialog
		JPanel panel = createPanel();
		
		
		dialog.add(panel, BorderLayout.SOUTH);
		
		// Packing again is needed because the south panel was added after the base dialog was
		// sized, so without it the new row could be cut off.
		dialog.pack();

		return dialog;
	}
	
	
	/**
	 * Builds new checkboxes on each call and stores them in the fields, so every dialog shown
	 * starts with all three boxes cleared.
	 */
	JPanel createPanel()
	{
		JPanel panel = new JPanel();
		
		// checkbox
		mHasBorder = new JCheckBox("Sprites have border around them", false);
		panel.add(mHasBorder);
		
		mCountSprites = new JCheckBox("Add count to name", false);
		panel.add(mCountSprites);
		
		mIsFont = new JCheckBox("Is font", false);
		panel.add(mIsFont);
		
		return panel;
	}
	
	public boolean hasBorder()
	{
		return mHasBorder.isSelected();
	}
	
	public boolean getCountSprites()
	{
		return mCountSprites.isSelected();
	}
	
	public boolean isFont()
	{
		return mIsFont.isSelected();
	}
}
