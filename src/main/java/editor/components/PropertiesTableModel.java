/*
 * Two-column table model showing the current sprite's properties by name and value, where only the
 * value column can be edited. An edit is passed to the sprite by property name, and setData swaps
 * in another sprite, or null for an empty table, and tells listeners to reload.
 */
package editor.components;

import editor.Resources;
import editor.project.Sprite;
import editor.properties.AbstractProperty;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class PropertiesTableModel extends AbstractTableModel
{
	final String	names[] = { 
			Resources.getString("table.properties.column.name"),
			Resources.getString("table.properties.colum.value")
			};
	
	 /**
	  * One event is reused; built with only a source, it tells listeners that all rows changed.
	  */
	 TableModelEvent event = new TableModelEvent(this);
	 
	 Sprite mSprite;

    public int getColumnCount()
    {
        return names.length;
    }

    public int getRowCount()
    {
    	// A null sprite gives zero rows, so the table can be empty without touching mSprite.
    	if (mSprite == null)
    		return 0;
    	
        return mSprite.getProperties().size();
    }
	
    public PropertiesTableModel(Sprite aSprite)
	{
		mSprite = aSprite;
	}

	public Object getValueAt(int row, int col)
	{
		// The row picks a property from the sprite's list; its name is then used to look up the
		// value.
		String propName = ((AbstractProperty)mSprite.getProperties().get(row)).getName();
		
		switch (col)
		{
		case 0:
			return propName;
		default:
			// return object not just number
			return mSprite.getProperty(propName);
		}
	}
	
	public String getColumnName(int column) { return names[column]; }
	
	public Class getColumnClass(int c)
	{
		// Reads row 0, so it needs the sprite to have at least one property.
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col)
	{
		return (col == 1);
	}
	

	public void setValueAt(Object aValue, int row, int column) {

		String propName = ((AbstractProperty)mSprite.getProperties().get(row)).getName();

		String s = (String)aValue; 
				
		mSprite.setProperty(propName, s);
		
		// Firing after the edit lets listeners such as the left panel repaint.
		fireTableDataChanged();
	}
	   
	   public void setData(Sprite aSprite)
	   {
		   mSprite = aSprite;
		   fireTableChanged(event);
	   }
}
