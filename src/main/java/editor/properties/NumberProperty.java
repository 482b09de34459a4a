package editor.properties;

/**
 * Class represents integer property that can be added to any object
 */
public class NumberProperty extends AbstractProperty {
   
    /**
     * Actual value of this property stored in this object
     */
    int propertyValue;
   
    /**
     * Constructor, which instantiates new property with the default value
     * @param propertyName property name
     * @param dataByteSize byte size of one value of this property
     */
    public NumberProperty(String propertyName, int dataByteSize) {
        super(propertyName, dataByteSize);
    }

    /**
     * Sets the value of this property
     *
     * @param value value of property - properly formated String representing one value
     */
    @Override
    public void setValue(String value) {        
        int[] values = getValueList(value);

        if (values.length > 1) {
            System.out.println("WARNING: trying to store more than one value into single number property.");
         }

        if(values.length < 1)
        {
            throw new UnsupportedOperationException("ERROR: No value for number.");
        }

        this.propertyValue = values[0];
    }

    @Override
    public void setValue(int value)
    {
    	this.propertyValue = value;
    }
    
    /**
     * Gets value of this property
     *
     * @return An array of integers representing values of this Property
     */
    @Override
    public int[] getValue() {
        int[] retVal = new int[1];

        retVal[0] = propertyValue;

        return retVal;
    }

        /**
     * Gets class id of this class
     *
     * @return Class id
     */
    @Override
    public int getClassID() {
        return PROPERTY_NUMBER;
    }

    @Override
    public NumberProperty clone() throws java.lang.CloneNotSupportedException {
        NumberProperty n = (NumberProperty) super.clone();

        n.propertyValue = this.propertyValue;
        return n;
    }

    @Override
    public String toString()
    {
    	return "Number Property";
    }
    
    @Override
    public String getPropertyName()
    {
    	return "Number";
    }

}
