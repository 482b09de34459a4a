/*
 * Table model for editing a list of property definitions, one row each, with columns for name,
 * data size, property kind and color. Edits change the list given to the constructor in place, and
 * an extra blank row at the end lets the user add a property by typing its name.
 */
package editor.components;

import editor.Resources;
import editor.properties.AbstractProperty;
import editor.properties.NumberProperty;
import editor.properties.PointProperty;
import editor.properties.RectangleProperty;

import java.awt.Color;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ManagePropertyTableModel extends AbstractTableModel
{
	final String	names[] = { 
			Resources.getString("table.property.column.name"),
			Resources.getString("table.property.column.datatype"),
			Resources.getString("table.property.column.propertytype"),
			Resources.getString("table.property.column.color") };

	
	List<AbstractProperty> data;
	
    public int getColumnCount()
    {
        return names.length;
    }

    public int getRowCount()
    {
        // One more than the list size for the blank row, for which getValueAt returns null.
        return data.size()+1;
    }
	
    public ManagePropertyTableModel(List<AbstractProperty> list)
	{
		data = list;
	}

	public Object getValueAt(int row, int col)
	{
		if (row < data.size())
		{
			AbstractProperty p = data.get(row);
			
			switch (col)
			{
			case 0:
				return p.getName();
			case 1:
				return p.getDataByteSize() / 2; // byte size 1/2/4 is the choice 0/1/2
			case 2:
				return p.getClassID();
			case 3:
				return p.getColor();	
			default:
				return new Integer(1);
			}
		}
		else return null;
	}
	
	public String getColumnName(int column) { return names[column]; }
	
	/**
	 * Takes the class from row 0; with an empty list row 0 is the blank row, so the column falls
	 * back to Object.
	 */
	public Class getColumnClass(int c)
	{
		Object value = getValueAt(0, c);
		if (value == null)
			return Object.class;
		return value.getClass();
	}

	public boolean isCellEditable(int row, int col)
	{
		return true;
	}
	

	// changing the property type replaces the property with a new one of that type
	   public void setValueAt(Object aValue, int row, int column) {
	     
		   if (row < data.size())
		   {
	     AbstractProperty p = data.get(row);
	     
	     switch (column)
	     {
	     case 0: p.setName((String) aValue);; break;
	     // Turns the choice back into a byte size: 0 gives 1, 1 gives 2, 2 gives 1 << 2 = 4.
	     case 1: p.setDataByteSize(1 << ((Integer)aValue).intValue()); break;
	     case 2: 
	    	 {
	    		 String name = p.getName();
	    		 int size = p.getDataByteSize();
	    		
	    		 AbstractProperty newp;
	    		 
	    		 // Kind 1 makes a point, 2 a rectangle, and any other number a plain number; the
	    		 // new property keeps only the name and byte size.
	    		 switch (((Integer)aValue).intValue())
	    		 {
	    		case 1:
	    			newp = new PointProperty(name, size);
	    			break;
	    		case 2:
	    			newp = new RectangleProperty(name, size);
	    			break;
				default:
					newp = new NumberProperty(name, size);
	    			 break;
	    		 }
	    		 
	    		 // Replacing at the same index keeps the row order the user sees.
	    		 int index = data.indexOf(p);
	    		 data.remove(index);
	    		 data.add(index, newp);
	    		 
	    		 break;
	    	 }
	     case 3: p.setColor((Color) aValue); break;
	     default:
	     }
		   }
		   // the extra last row adds a new property once the user enters its name
		   else if (column == 0)
		   {
			   // A new property starts as a one byte number; edits to other columns of the blank
			   // row are ignored.
			   data.add(new NumberProperty((String)aValue, 1));
			   fireTableDataChanged();
		   }
	   }
	
}
