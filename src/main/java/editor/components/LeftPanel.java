/*
 * Side panel for browsing and editing sprites: a combo box of sprite sets, a list of sprites, a
 * name field, a properties table and scale fields. Project events clear or rebuild the combo.
 * Picking a set makes it the project's current set, resets the current sprite to index 0 and
 * rebuilds the list through prepareSpriteList. Picking sprites in the list updates the project's
 * current and selected sprites and refreshes the table, scale fields and name. Most changes end
 * with a repaint of the editor frame, and every handler works on the project held in the project
 * field, which projectChanged replaces.
 */
package editor.components;

import editor.EditorFrame;
import editor.events.ProjectChangeListener;
import editor.events.ProjectChangedEvent;
import editor.project.Project;
import editor.project.Sprite;
import editor.project.SpriteSet;
import editor.utils.ImageCellRenderer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class LeftPanel extends JPanel implements ProjectChangeListener, ItemListener, TableModelListener,
		ListSelectionListener
{

	EditorFrame								editor;

	Project									project;

	JComboBox<SpriteSet> spriteSets;
	
	JList<Sprite> sprites;

	JTable									properties;

	PropertiesTableModel	propertiesModel;

	ScalePanel						mScalePanel;
	
	JCheckBox							mLimitToSpriteSheet;
	
	JCheckBox							mExcludeSheetFromExport;

	JTextField 						mSpriteName;

	JButton 							mAddAnimButton;

	public LeftPanel(EditorFrame aEditor)
	{
		editor = aEditor;
		project = aEditor.getProject();
		createLeftPanel();
	}

	/**
	 * Components are stacked in a vertical BoxLayout, so the order of the add calls is their order
	 * on screen, top to bottom.
	 */
	private void createLeftPanel()
	{
		setAlignmentX(LEFT_ALIGNMENT);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// combo box
		spriteSets = new JComboBox<SpriteSet>();
		spriteSets.setPreferredSize(new Dimension(150, 150));

		spriteSets.setRenderer(new ImageCellRenderer());
		spriteSets.addItemListener(this);

		// to keep combo box at top and not centered vertically
		JPanel jp = new VerticalStaticJPanel();
		jp.setAlignmentX(LEFT_ALIGNMENT);
		jp.add(spriteSets);

		add(jp);

		// list
		sprites = new JList<Sprite>();
		sprites.setCellRenderer(new ImageCellRenderer());
		sprites.addListSelectionListener(this);
		// The model is set to a DefaultListModel here because projectChanged and prepareSpriteList
		// cast getModel() to that type.
		sprites.setModel(new DefaultListModel<Sprite>());

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(sprites);
		scrollPane.setPreferredSize(new Dimension(150, 300));

		// to keep list at top and not centered vertically
		jp = new VerticalStaticJPanel();
		jp.setAlignmentX(LEFT_ALIGNMENT);
		jp.add(scrollPane);

		add(jp);

		// limit to sprite sheet - if unchecked, sprites of all sets are listed
		mLimitToSpriteSheet = new JCheckBox("Limit to sprite set", true);
		add(mLimitToSpriteSheet);
		mLimitToSpriteSheet.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Toggling the box rebuilds the list at once, switching between only the current
				// set and all sets.
				prepareSpriteList();
			}
		});
		
		mExcludeSheetFromExport = new JCheckBox("Exclude set from export", false);
		add(mExcludeSheetFromExport);
		mExcludeSheetFromExport.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Writes the flag straight into the current set; prepareSpriteList copies it back
				// into the box whenever the list is rebuilt, so the box follows the shown set.
				project.getCurrentSpriteSet().mExcludeFromExport = mExcludeSheetFromExport.isSelected();
			}
		});

		JPanel additionalAction = new JPanel(new FlowLayout(FlowLayout.LEADING));
		additionalAction.setAlignmentX(LEFT_ALIGNMENT);

		mAddAnimButton = new JButton("+Anim");
		additionalAction.add(mAddAnimButton);

		add(additionalAction);

		mAddAnimButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editor.getProject().AddAnimation();
			}
		});

		// text field - showing current sprite selected
		mSpriteName = new JTextField();
		mSpriteName.setAlignmentX(LEFT_ALIGNMENT);
		add(mSpriteName);
		// The name is committed both on Enter and on focus loss, so leaving the field without
		// pressing Enter still renames the current sprite.
		mSpriteName.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				project.getCurrentSprite().setName(mSpriteName.getText());
			}
		});
		mSpriteName.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				project.getCurrentSprite().setName(mSpriteName.getText());
			}

			@Override
			public void focusGained(FocusEvent e)
			{
			}
		});

		// table
		propertiesModel = new PropertiesTableModel(null);
		// Edits in the table reach tableChanged, which repaints the editor.
		propertiesModel.addTableModelListener(this);

		properties = new JTable(propertiesModel);

		JScrollPane properitesScrollPane = new JScrollPane(properties);
		properitesScrollPane.setAlignmentX(LEFT_ALIGNMENT);
		properitesScrollPane.setPreferredSize(new Dimension(150, 1000));

		add(properitesScrollPane);
		
		mScalePanel = new ScalePanel(this);
		add(mScalePanel);
		mScalePanel.setAlignmentX(LEFT_ALIGNMENT);
	}

	public void setSpriteName(String aSpriteName)
	{
		mSpriteName.setText(aSpriteName);
	}
	
	public void setProject(Project project)
	{
		this.project = project;
	}

	/**
	 * Clears every view but leaves the combo empty; spriteSetChanged is what fills it again.
	 */
	@Override
	public void projectChanged(ProjectChangedEvent event)
	{
		Project p = event.getProject();
		setProject(p);
		spriteSets.removeAllItems();
		((DefaultListModel<Sprite>) sprites.getModel()).removeAllElements();
		propertiesModel.setData(null);
		setSpriteName("");
		mScalePanel.mX.setText("");
		mScalePanel.mY.setText("");
	}

	@Override
	public void spriteSetChanged(ProjectChangedEvent event)
	{
		Project p = event.getProject();

		// sprite sets are already assigned, just add them
		spriteSets.removeAllItems();

		ArrayList<SpriteSet> s = p.getSpriteSets();
		
		System.out.println("pocet setu " + s.size());
		
		// With the default combo model, adding the first item to an empty combo selects it, which
		// fires a SELECTED event into itemStateChanged during this loop.
		for (SpriteSet set : s)
		{
			spriteSets.addItem(set);
		}

		int currentSet = p.getCurrentSpriteSetIdx();
		// When no set is current yet, the first set is made current and its sprites listed; e.g. a
		// project with three sets and index -1 ends with set 0 shown.
		if (currentSet == -1)
		{
			currentSet = 0;
			p.setCurrentSpriteSetIdx(currentSet);
			
			prepareSpriteList();
		}

		spriteSets.setSelectedIndex(currentSet);
	}
	
	/**
	 * Lists only the current set's sprites when the limit box is checked, otherwise all sets'
	 * sprites in project order; e.g. sets of 2 and 3 sprites give 5 entries unchecked, or 2 or 3
	 * checked. Selecting index 0 then fires valueChanged, so the first listed sprite becomes
	 * current; on an empty list JList ignores that index.
	 */
	public void prepareSpriteList()
	{
		DefaultListModel<Sprite> model = (DefaultListModel<Sprite>) sprites.getModel();
		model.removeAllElements();
		
		ArrayList<SpriteSet> sp;
		
		if (mLimitToSpriteSheet.isSelected())
		{
			sp = new ArrayList<SpriteSet>();
			sp.add(project.getCurrentSpriteSet());
		}
		else
			sp = project.getSpriteSets();
		
		for(SpriteSet spriteSet : sp)
		{
			ArrayList<Sprite> spr = spriteSet.getSpriteList();
			
			System.out.println("pocet spritu " + spr.size());
			
			for (Sprite sprite : spr)
				model.addElement(sprite);
		}
		
		// SELECT ALWAYS FIRST
		sprites.setSelectedIndex(0);
		mExcludeSheetFromExport.setSelected(project.getCurrentSpriteSet().mExcludeFromExport);
	}

	/**
	 * Only SELECTED events are handled, so the paired DESELECTED event of a switch does no work;
	 * the repaint runs for any SELECTED event.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if(e.getStateChange() == ItemEvent.SELECTED)
		{
			Object o = e.getSource();

			if (o == spriteSets)
			{
				SpriteSet set = (SpriteSet) spriteSets.getSelectedItem();
				
				project.setCurrentSpriteSet(set);
				// Index 0 is set before reading the current sprite, so the table and scale fields
				// show the set's first sprite.
				project.setCurrentSpriteIdx(0);
				
				Sprite s = project.getCurrentSprite();
				
				propertiesModel.setData(s);
				
				mScalePanel.setScale(s.getScaleX(), s.getScaleY());
				
				prepareSpriteList();
			}

			editor.repaint();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Adjusting events during a mouse drag are skipped, so a selection is processed once, when
		// it settles.
		if (!e.getValueIsAdjusting())
		{
			Object o = e.getSource();

			if (o == sprites )
			{
				// getSelectedValue gives the lowest selected index; null means the selection was
				// cleared, e.g. by removeAllElements, and then only the repaint runs.
				Sprite s = sprites.getSelectedValue();
				if (s!=null)
				{
					List<Sprite> spr = sprites.getSelectedValuesList();				
					// The project gets the list only for multiple selection; a single pick stores
					// null.
					if (spr.size() > 1)
						project.setSelectedSprites(spr);
					else
						project.setSelectedSprites(null);
					
					project.setCurrentSprite(s);
					
					propertiesModel.setData(s);
					
					mScalePanel.setScale(s.getScaleX(), s.getScaleY());
					
					setSpriteName(s.getName());
				}
			}
			
			editor.repaint();
		}
	}

	/**
	 * Called when underlying model has changed
	 * 
	 * @param e
	 */
	@Override
	public void tableChanged(TableModelEvent e)
	{
		editor.repaint();
	}

	public PropertiesTableModel getPropertiesTableModel()
	{
		return propertiesModel;
	}

	/**
	 * Reloads the table from the project's current sprite rather than from the list selection.
	 */
	public void setNewData()
	{
		propertiesModel.setData(project.getCurrentSprite());
	}
	
	/**
	 * Scales only the current sprite, even when several sprites are selected.
	 */
	public void rescale(float aScaleX, float aScaleY)
	{
		Sprite s = project.getCurrentSprite();
		
		s.setScale(aScaleX, aScaleY);
		
		editor.repaint();
	}

}
