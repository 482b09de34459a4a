package editor.properties;

import editor.project.XMLFileOps;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Class represents one property of any object in the tile. Property hold value and name
 */
public abstract class AbstractProperty implements Cloneable, XMLFileOps {

    /**
     * Char used for separating different values of one property if any such value exists
     */    
    public static final char VALUE_SEPARATOR = ';';
   
    /**
     * Constant representing value for undefined amount of byte/s in one value
     */
    protected static final int SIZE_UNDEFINED = -1;

    /**
     * Constant representing value for one byte property size
     */
    public static final int SIZE_BYTE = 1;

    /**
     * Constant representing value for two bytes size property
     */
    public static final int SIZE_SHORT = 2;

    /**
     * Constant representing value for four bytes size property
     */
    public static final int SIZE_INT = 4;

    /**
     * Classid constants
     */
    public static final int PROPERTY_NUMBER = 0;
    public static final int PROPERTY_POINT = 1;
    public static final int PROPERTY_RECTANGLE = 2;

    /**
     * Property name of this object
     */
    private String propertyName;

    /**
     * Byte amount, which is needed to store this property value
     */
    private int dataByteSize;
    
    /*
     the property color.
    */
    private Color color = null;
    
    
    /**
     * Constructor, which instantiates new property with the default value
     * @param propertyName property name
     * @param dataByteSize byte size of one value of this property
     */
    public AbstractProperty(String propertyName, int dataByteSize) {
        this.propertyName = propertyName;
        this.dataByteSize = dataByteSize;
    }

    /**
     * Sets the value of this property
     * @param value value of this property - can't be an int or Point or Rectangle
     */
    public abstract void setValue(String value);
    
    public void setValue( int value )
    {
    	System.out.println( "ERROR - Cannot assign single value to " + this.toString() );
    }
    
    public void setValue( Point value )
    {
    	System.out.println( "ERROR - Cannot assign Point value to " + this.toString() );
    }
    
    public void setValue( Rectangle value )
    {
    	System.out.println( "ERROR - Cannot assign Rectangle value to " + this.toString() );
    }
        
    public void setColor( Color c )
    {
    	color = c;
    }
    
    public Color getColor()
    {
    	return color;
    }

    /**
     * Gets value of this property
     * @return An array of integers representing values of this Property
     */
    public abstract int[] getValue();
   
    public String getValueAsString()
    {
    	String result = "";
    	
    	int [] vals = getValue();
    	
    	for( int i = 0; i < vals.length; i++ )
    	{
    		result += vals[ i ];
    		
    		if( i < vals.length - 1 )
    		{
    			result += VALUE_SEPARATOR + " ";
    		}
    	}
    	
    	return result;
    }

    /**
     * Gets class id of this class
     * @return Class id
     */
    public abstract int getClassID();

    public abstract String getPropertyName();
    
    /**
     * Gets the name of this property
     * @return name of this property
     */
    public String getName() {
        return propertyName;
    }

    /**
     * Sets the name of this property
     * @param s name of the property
     */
    public void setName(String s) {
        propertyName = s;
    }

    /**
     * Gets byte amount, which is needed for this property
     * @return byte amount
     */
    public int getDataByteSize() {
        return dataByteSize;
    }

    /**
     * Sets byte amount of this property
     * @param i byte amount
     */
    public void setDataByteSize(int i) {
        this.dataByteSize = i;
    }

    /**
     * Gets value stored in String as integer array
     * @param value value in String
     * @return integer array of values
     */
    protected int[] getValueList(String value) {

        String adjValue = value.trim();

        if (adjValue.length() == 0) {
            return new int[0]; //list is empty
        }

        int startIdx = 0;
        int endIdx;
        int val, valueCount = 0;

       ArrayList<Integer> result = new ArrayList<Integer>();

        do {
            endIdx = adjValue.indexOf(VALUE_SEPARATOR, startIdx);

            if (endIdx == -1) {
                endIdx = adjValue.length();
            }

            val = getInt(new String(adjValue.substring(startIdx, endIdx)));
            result.add(val);            
            valueCount++;
            startIdx = endIdx + 1;
        } while (endIdx < adjValue.length());

        int[] returnValue = new int[valueCount];
        valueCount = 0;
        for(Integer i : result) {
            returnValue[valueCount++] = i.intValue();

        }
        return returnValue;
    }

    /**
     * Turns properly formated String to int
     * @param value properly formated value as String
     * @return converted String value as integer
     * @throws NumberFormatException if the value is not an integer
     */
    private int getInt(String value) {
        int result = 0;

        try {
            result = Integer.parseInt(value.trim());
        } catch (Exception e) {
            System.out.println("ERROR: Value: " + value +
                " is not possible to convert into integer.");
            throw e;
        }

        return result;
    }

    /**
     * Because of the Cloneable, we need to override this function
     */
     @Override
     public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Saves the property into a text file.
     * @param w The writer object.
     * @throws java.io.IOException if writing fails.
     */
    public void write(BufferedWriter w) throws java.io.IOException {
        w.write(getName());
        w.newLine();
        w.write(Integer.toString(getClassID()));
        w.newLine();
        w.write(Integer.toString(getDataByteSize()));
        w.newLine();
        w.write(getValueAsString());
        w.newLine();
        
        if( color != null )
        {
        	w.write(Integer.toString( color.getRGB() ) );
        	w.newLine();
        }
        else
        {
        	w.write( "null" );
        	w.newLine();
        }
        
        
       
    }
    
    @Override
    public void saveXML(Document aDoc, Element aElement)
    {
        Element property = aDoc.createElement(getPropertyName());
        aElement.appendChild(property);
        
        property.appendChild(aDoc.createTextNode(getValueAsString()));
        property.setAttribute("name", getName());
        property.setAttribute("bytesize", Integer.toString(getDataByteSize()));
        
        if( color != null )
        {
        	property.setAttribute("color", Integer.toString( color.getRGB() ) );        	
        }
        
    }

    @Override
    public void loadXML(Element aElement, String aPath)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
