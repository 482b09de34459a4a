package editor.properties;

import java.awt.Rectangle;

/**
 * Class represents rectangle property that can be added to any object
 */
public class RectangleProperty extends AbstractProperty {
    /**
     * X coordinate of this property stored in this object
     */
    int propertyX;
    /**
     * Y coordinate of this property stored in this object
     */
    int propertyY;

    /**
     * Width of this property stored in this object
     */
    int propertyWidth;

    /**
     * Height of this property stored in this object
     */
    int propertyHeight;

    /**
     * Constructor, which instantiates new property with the default value
     * @param propertyName rectangle property name
     * @param dataByteSize byte size of one value of this property
     */
    public RectangleProperty(String propertyName, int dataByteSize) {
        super(propertyName, dataByteSize);
    }

    /**
     * Sets the value of this property
     *
     * @param value value of property - properly formated String representing four values
     */
    @Override
    public void setValue(String value) {        
        int[] values = getValueList(value);

        if (values.length > 4) {
            System.out.println("WARNING: trying to store more than four values into rectangle property.");
         }

        if(values.length < 4)
        {
            throw new UnsupportedOperationException("ERROR: Less than four values for rectangle.");
        }

        this.propertyX = values[0];
        this.propertyY = values[1];
        this.propertyWidth = values[2];
        this.propertyHeight = values[3];
    }

    @Override
    public void setValue(Rectangle value)
    {
    	this.propertyX = value.x;
    	this.propertyY = value.y;
    	this.propertyWidth = value.width;
    	this.propertyHeight = value.height;
    }
    
    /**
     * Gets value of this property
     *
     * @return An array of integers representing values of this Property
     */
    @Override
    public int[] getValue() {
        int[] retVal = new int[4];

        retVal[0] = propertyX;
        retVal[1] = propertyY;
        retVal[2] = propertyWidth;
        retVal[3] = propertyHeight;

        return retVal;
    }

        /**
     * Gets class id of this class
     *
     * @return Class id
     */
    @Override
    public int getClassID() {
        return PROPERTY_RECTANGLE;
    }

    @Override
    public RectangleProperty clone() throws java.lang.CloneNotSupportedException {
        RectangleProperty n = (RectangleProperty) super.clone();

        n.propertyX = this.propertyX;
        n.propertyY = this.propertyY;
        n.propertyWidth = this.propertyWidth;
        n.propertyHeight = this.propertyHeight;

        return n;
    }

    @Override
    public String toString()
    {
    	return "Rectangle Property";
    }
    
    @Override
    public String getPropertyName()
    {
    	return "Rect";
    }
}
