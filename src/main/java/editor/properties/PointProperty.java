package editor.properties;

import java.awt.Point;

/**
 * Class represents point property that can be added to any object
 */
public class PointProperty extends AbstractProperty {
    /**
     * X coordinate of this property stored in this object
     */
    int propertyX;
    /**
     * Y coordinate of this property stored in this object
     */
    int propertyY;

    /**
     * Constructor, which instantiates new property with the default value
     * @param propertyName point property name
     * @param dataByteSize byte size of one value of this property
     */
    public PointProperty(String propertyName, int dataByteSize) {
        super(propertyName, dataByteSize);
    }

    /**
     * Sets the value of this property
     *
     * @param value value of property - properly formated String representing two values
     */
    @Override
    public void setValue(String value) {        
        int[] values = getValueList(value);

        if (values.length > 2) {
            System.out.println("WARNING: trying to store more than two values into point property.");
         }

        if(values.length < 2)
        {
            throw new UnsupportedOperationException("ERROR: Only one value for point.");
        }

        this.propertyX = values[0];
        this.propertyY = values[1];
    }

    @Override
    public void setValue(Point value)
    {
    	this.propertyX = value.x;
    	this.propertyY = value.y;
    }
    /**
     * Gets value of this property
     *
     * @return An array of integers representing values of this Property
     */
    @Override
    public int[] getValue() {
        int[] retVal = new int[2];

        retVal[0] = propertyX;
        retVal[1] = propertyY;

        return retVal;
    }

        /**
     * Gets class id of this class
     *
     * @return Class id
     */
    @Override
    public int getClassID() {
        return PROPERTY_POINT;
    }

    @Override
    public PointProperty clone() throws java.lang.CloneNotSupportedException {
        PointProperty n = (PointProperty) super.clone();

        n.propertyX = this.propertyX;
        n.propertyY = this.propertyY;

        return n;
    }
    
    @Override
    public String toString()
    {
    	return "Point Property";
    }

    @Override
    public String getPropertyName()
    {
    	return "Point";
    }
}
