/*
 * Holds one image of a sprite set: the asset image, a copy scaled and trimmed for the current
 * sprite and project scale, a list icon, and a list of numeric properties that starts with a
 * single "Offset" point. Property values are stored unscaled; the getters convert them to scaled
 * units by multiplying by the sprite scale and the project scale, and the setters divide by the
 * same factor. Parsing and property reads share one static four-slot buffer across every sprite,
 * so each result must be used before the next such call. Properties are saved to a line-based text
 * format and to XML, loaded back, and exported as binary, XML and script text.
 */
package editor.project;

import editor.EditorFrame;
import editor.properties.AbstractProperty;
import editor.properties.NumberProperty;
import editor.properties.PointProperty;
import editor.properties.RectangleProperty;
import editor.utils.Endian;
import editor.utils.ImageOps;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.imgscalr.Scalr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Sprite represents one sprite - all sprites in project are grouped in SpriteSet
public class Sprite implements XMLFileOps {

  // Scaled values for currently working with
  private static final int[] sScaledVals = new int[4];
  /**
   * Number of valid entries in sScaledVals from the last fill: 1, 2 or 4 for the property kinds
   * handled here.
   */
  private static int sScaledLength;
  public SpriteSet parent;
  public String path;
  private BufferedImage mAssetImage = null;
  /**
   * Raw offset given at construction, in asset pixels; the Offset property value is measured
   * against it.
   */
  private int mOffsetX;
  private int mOffsetY;
  /**
   * Position of the trimmed area inside the scaled image, set by scaleImage; until then it equals
   * the raw offset.
   */
  private int mOffsetScaledX;
  private int mOffsetScaledY;
  private BufferedImage mOriginalImage = null;
  private ImageIcon mImageIcon;
  private BufferedImage mScaledImage = null;
  private int id = -1;
  private float mScaleX = 1.0f;
  private float mScaleY = 1.0f;
  private String mName;
  private List<AbstractProperty> properties = null;
  private int subImage;
  private Sprite master;
  private int subImageOffsetX;
  private int subImageOffsetY;
  private int subWidth;
  private int subHeight;
  private int finalImgX;
  private int finalImgY;
  public int fontID = 0;
  public static final int SUB_IMAGE_NO = -1;
  public static final int SUB_IMAGE_YES = 0;
  public static final int SUB_IMAGE_HFLIP = 1;
  public static final int SUB_IMAGE_VFLIP = 2;
  public static final int SUB_IMAGE_ROTATION = 4;
  public static final int ATTR_SUB_IMAGE = 1;
  public static final int ATTR_H_FLIP = 2;
  public static final int ATTR_V_FLIP = 4;


  // -------------------------------------------------------------------------
  // Constructors
  public Sprite(int id, SpriteSet parent, BufferedImage aAssetImage, BufferedImage image,
                float aScaleX, float aScaleY, int aOffsetX, int aOffsetY) {
    mAssetImage = aAssetImage;
    mOffsetX = aOffsetX;
    mOffsetY = aOffsetY;
    mOffsetScaledX = aOffsetX;
    mOffsetScaledY = aOffsetY;
    this.parent = parent;

    this.id = id;
    mOriginalImage = image;
    // Create icon scaled to at most 130x130 px
    int w = Math.min(130, image.getWidth());
    int h = Math.min(130, image.getHeight());
    BufferedImage iconImage = Scalr.resize(image, Scalr.Method.SPEED, image.getWidth() >
                                                                      image.getHeight()
      ? Scalr.Mode.FIT_TO_WIDTH
      : Scalr.Mode.FIT_TO_HEIGHT, w, h, new BufferedImageOp[0]);
    mImageIcon = new ImageIcon(iconImage);
    properties = new ArrayList<AbstractProperty>();
    // Every new sprite starts with just this Offset point property, stored with a byte size of 2.
    PointProperty pt = new PointProperty("Offset", 2);
    properties.add(pt);
    // Runs last because scaleImage reads mAssetImage and overwrites the scaled offsets set above.
    setScale(aScaleX, aScaleY);
  }

  public final void setScale(float aScaleX, float aScaleY) {
    mScaleX = aScaleX;
    mScaleY = aScaleY;
    scaleImage();
  }

  public float getScaleX() {
    return mScaleX;
  }

  public float getScaleY() {
    return mScaleY;
  }

  /**
   * Multiplies by the sprite scale and the project scale, then rounds half away from zero; e.g. 10
   * at sprite scale 0.5 and project scale 2 gives 10.
   */
  public int getScaledX(int aValue) {
    float val = aValue * mScaleX * EditorFrame.getEditorFrame().getProject().getScaleX();
    return round(val);
  }

  /**
   * Inverse of getScaledX; rounding both ways means a round trip can be off by one when the
   * combined scale is not 1.
   */
  int getUnscaledX(int aValue) {
    return round(aValue / (mScaleX * EditorFrame.getEditorFrame().getProject().getScaleX()));
  }

  public int getScaledY(int aValue) {
    float val = aValue * mScaleY * EditorFrame.getEditorFrame().getProject().getScaleY();
    return round(val);
  }

  int getUnscaledY(int aValue) {
    return round(aValue / (mScaleY *
                           EditorFrame.getEditorFrame().getProject().getScaleY()));
  }

  /**
   * When no editor frame exists the scaled image and scaled offsets are left untouched.
   */
  public void scaleImage() {
    EditorFrame editor = EditorFrame.getEditorFrame();
    if (editor == null) {
      return;
    }
    editor.getProject();
    int newWidth = getScaledX(mAssetImage.getWidth());
    int newHeight = getScaledY(mAssetImage.getHeight());
    BufferedImage originalImage = mAssetImage;
    // FIT_EXACT forces the exact target size, so the aspect ratio follows the two scale factors
    // independently.
    mScaledImage =
        Scalr.resize(originalImage, Scalr.Method.AUTOMATIC, Scalr.Mode.FIT_EXACT, newWidth, newHeight,
                     new BufferedImageOp[0]);
    // The rectangle is passed to getTrimedImage and its x and y are read back afterwards as the
    // position of the trimmed area.
    Rectangle r = new Rectangle(0, 0, mScaledImage.getWidth(), mScaledImage.getHeight());
    mScaledImage = ImageOps.getTrimedImage(mScaledImage, r);
    mOffsetScaledX = r.x;
    mOffsetScaledY = r.y;
  }

  public int getAssetImageWidth() {
    return getScaledX(mAssetImage.getWidth());
  }

  public int getAssetImageHeight() {
    return getScaledY(mAssetImage.getHeight());
  }

  public int getScaledOffsetX() {
    return mOffsetScaledX;
  }

  public int getScaledOffsetY() {
    return mOffsetScaledY;
  }

  /**
   * Bilinear resize to an exact size; e.g. 100x50 to 50x50 uses scale factors 0.5 and 1.0. The
   * result keeps the source image type.
   */
  public BufferedImage getScaledImage(BufferedImage image, int width, int height) {
    int imageWidth = image.getWidth();
    int imageHeight = image.getHeight();

    double scaleX = (double) width / imageWidth;
    double scaleY = (double) height / imageHeight;
    AffineTransform scaleTransform = AffineTransform.getScaleInstance(scaleX, scaleY);
    AffineTransformOp bilinearScaleOp =
      new AffineTransformOp(scaleTransform, AffineTransformOp.TYPE_BILINEAR);

    return bilinearScaleOp.filter(image, new BufferedImage(width, height, image.getType()));
  }

  public int getSubImage() {
    return subImage;
  }

  public void setSubImage(int subImage) {
    this.subImage = subImage;
  }

  /**
   * Resets the sub-image area to the whole scaled image; it needs mScaledImage to exist, so call
   * it only after scaling.
   */
  public void clearSubImage() {
    subImage = SUB_IMAGE_NO;

    setMaster(null);

    subImageOffsetY = 0;
    setSubImageOffsetX(0);
    subWidth = mScaledImage.getWidth(null);
    subHeight = mScaledImage.getHeight(null);

  }


  /**
   * y is the bottom edge: the image is drawn upward from it, so its bottom-left corner lands at
   * (x, y).
   */
  public void draw(Graphics g, int x, int y, float zoom) {
    Image img = getScaledImage(zoom);
    if (img != null) {
      g.drawImage(img, x, y - img.getHeight(null), null);
    }
  }

  public String getName() {
    return mName;
  }

  public void setName(String aName) {
    mName = aName;
  }

  public int getWidth() {
    return mScaledImage.getWidth(null);
  }

  public int getHeight() {
    return mScaledImage.getHeight(null);
  }

  public Image getImage() {
    return mScaledImage;
  }

  public ImageIcon getIcon() {
    return mImageIcon;
  }


  public Image getScaledImage(float zoom) {
    return mImageIcon.getImage();
  }

  public int getId() {
    return id;
  }

  // -------------------------------------------------------------------------
  // Properties

  public List<AbstractProperty> getProperties() {
    return properties;
  }

  /**
   * Joins the scaled values with "; ", e.g. a point of 3 and 4 gives "3; 4", the same format
   * getScaledValueList parses.
   */
  public String getProperty(String propertyName) {
    int[] vals = getPropertyAsArray(propertyName);
    String result = "";
    for (int i = 0; i < sScaledLength; i++) {
      result += vals[i];
      if (i < sScaledLength - 1) {
        result += ';';
        result += " ";
      }
    }
    return result;
  }

  /**
   * Offset is handled apart from the others: its stored value is a shift from the raw offset, so
   * the shift is scaled and then measured from the trimmed position. Example: raw offset 10,
   * stored 4, combined scale 0.5, trimmed x 5: (10-4)*0.5 = 3, and 5-3 gives 2.
   */
  public int[] getPropertyAsArray(String propertyName) {
    if (propertyName.equals("Offset")) {
      AbstractProperty p = findProperty("Offset");
      int[] vals = p.getValue();
      int oldOffX = mOffsetX - vals[0];
      int oldOffY = mOffsetY - vals[1];

      int scaledOffX = getScaledX(oldOffX);
      int scaledOffY = getScaledY(oldOffY);

      scaledOffX = mOffsetScaledX - scaledOffX;
      scaledOffY = mOffsetScaledY - scaledOffY;

      sScaledVals[0] = scaledOffX;
      sScaledVals[1] = scaledOffY;
      sScaledLength = 2;

      return sScaledVals;
    }


    AbstractProperty p;
    if ((p = findProperty(propertyName)) != null) {
      int[] vals = p.getValue();
      sScaledLength = vals.length;
      // Even indexes are x or width and odd ones are y or height, so they take the x and y scale
      // factors in turn.
      for (int i = 0; i < sScaledLength; i++) {
        if ((i & 1) == 0) {
          sScaledVals[i] = getScaledX(vals[i]);
        } else {
          sScaledVals[i] = getScaledY(vals[i]);
        }
      }
      return sScaledVals;
    }
    return null;
  }

  /**
   * Parses up to four ";"-separated integers, unscales them into sScaledVals, and returns how many
   * it read. Example: "10; 20" at combined scale 2 stores 5 and 10 and returns 2. An empty string,
   * any part that is not a number (including the empty part after a trailing ";"), or a fifth
   * value gives -1.
   */
  private int getScaledValueList(String value) {
    value = value.trim();
    if (value.length() == 0) {
      return -1;
    }
    int i = 0, startIdx = 0, val, endIdx;
    do {
      endIdx = value.indexOf(';', startIdx);
      if (endIdx == -1) {
        endIdx = value.length();
      }
      try {
        val = Integer.parseInt(value.substring(startIdx, endIdx).trim());
      } catch (NumberFormatException e) {
        return -1; // not a number: the value stays
      }
      if (i == sScaledVals.length) {
        return -1; // more values than any property holds
      }
      if ((i & 1) == 0) {
        sScaledVals[i] = getUnscaledX(val);
      } else {
        sScaledVals[i] = getUnscaledY(val);
      }
      i++;
      // Steps past the ";" just found; when no ";" remains, endIdx equals the length and the loop
      // stops.
      startIdx = endIdx + 1;
    } while (endIdx < value.length());
    return i;
  }

  public void setProperty(String propertyName, String value) {
    AbstractProperty p = findProperty(propertyName);
    if (p == null) {
      System.out.println("property " + propertyName + " does not exist");
      return;
    }
    // Only counts of 1, 2 and 4 match the number, point and rectangle kinds; a count of 3 or -1
    // leaves the property unchanged.
    switch (getScaledValueList(value)) {
    case 1:
      p.setValue(sScaledVals[0]);
      break;
    case 2:
      p.setValue(new Point(sScaledVals[0], sScaledVals[1]));
      break;
    case 4:
      p.setValue(new Rectangle(sScaledVals[0], sScaledVals[1], sScaledVals[2], sScaledVals[3]));
      break;
    default:
      System.out.println("Something wrong with property " + propertyName);
      break;
    }
    // The properties table is refreshed even when nothing was set, so it always redraws from the
    // stored values.
    EditorFrame.getEditorFrame().getLeftPanel().getPropertiesTableModel().fireTableDataChanged();
  }


  /**
   * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3, where a plain cast would give 2 and
   * -2.
   */
  int round(float aNumber) {
    if (aNumber >= 0.0f) {
      return (int) (aNumber + 0.5f);
    } else {
      return (int) (aNumber - 0.5f);
    }
  }

  /**
   * A single value is unscaled with the x factor only.
   */
  public void setPropertyScaled(String propertyName, int value) {
    value = getUnscaledX(value);
    setProperty(propertyName, value);
  }


  public void setProperty(String propertyName, int value) {
    AbstractProperty p;
    if ((p = findProperty(propertyName)) != null) {
      p.setValue(value);
    }
    EditorFrame.getEditorFrame().getLeftPanel().getPropertiesTableModel().fireTableDataChanged();
  }


  /**
   * Changes the caller's Point in place before storing it.
   */
  public void setPropertyScaled(String propertyName, Point value) {
    value.x = getUnscaledX(value.x);
    value.y = getUnscaledY(value.y);
    setProperty(propertyName, value);
  }

  public void setProperty(String propertyName, Point value) {
    AbstractProperty p;
    if ((p = findProperty(propertyName)) != null) {
      p.setValue(value);
    }
    EditorFrame.getEditorFrame().getLeftPanel().getPropertiesTableModel().fireTableDataChanged();
  }


  /**
   * Changes the caller's Rectangle in place; width takes the x factor and height takes the y
   * factor.
   */
  public void setPropertyScaled(String propertyName, Rectangle value) {
    value.x = getUnscaledX(value.x);
    value.y = getUnscaledY(value.y);
    value.width = getUnscaledX(value.width);
    value.height = getUnscaledY(value.height);
    setProperty(propertyName, value);
  }


  public void setProperty(String propertyName, Rectangle value) {
    AbstractProperty p;
    if ((p = findProperty(propertyName)) != null) {
      p.setValue(value);
    }
    EditorFrame.getEditorFrame().getLeftPanel().getPropertiesTableModel().fireTableDataChanged();
  }


  /**
   * Linear search by exact name; the first match wins when names repeat.
   */
  private AbstractProperty findProperty(String propertyName) {
    for (AbstractProperty p : properties) {
      if (p.getName().equals(propertyName)) {
        return p;
      }
    }
    return null;
  }

  /**
   * Rebuilds the list to match a template list in its order: each entry is a clone of the
   * template, and it keeps the old value only where both name and class ID match. Other entries
   * are set to "0;0;0;0".
   */
  public void reviseSpriteProperties(List<AbstractProperty> list) {

    ArrayList<AbstractProperty> newPropertiesList = new ArrayList<AbstractProperty>(list.size());
    for (int i = 0; i < list.size(); i++) {
      AbstractProperty p = list.get(i);
      AbstractProperty newp = null;
      try {
        newp = (AbstractProperty)p.clone(); 
      } catch (CloneNotSupportedException ex) {
        System.out.println("ERROR while cloning property"); 
      }
      String propName = p.getName();
      boolean found = false;
      for (AbstractProperty oldProperty : properties) {
        if (oldProperty.getName().equals(propName) == true && oldProperty.getClassID() == p.getClassID()) {
          newp.setValue(oldProperty.getValueAsString());
          found = true;
          break;
        }
      }
      if (found == false) {
        newp.setValue("0;0;0;0");
      }
      newPropertiesList.add(newp);
    }
    properties = newPropertiesList;
  } 


  // -------------------------------------------------------------------------
  // Save / Load 

  void save(BufferedWriter w) throws IOException {
    // Text format: a count line, then each property writes its own lines, in list order.
    w.write((new Integer(properties.size())).toString());
    w.newLine();

    for (AbstractProperty p : properties) {
      p.write(w);
    }
  }


  @Override
  public void saveXML(Document aDoc, Element aElement) {
    Element sprite = aDoc.createElement("Sprite");
    aElement.appendChild(sprite);
    // Scales are stored as attributes so loadXML can rebuild the scaled image; the image itself is
    // not written.
    sprite.setAttribute("name", mName);
    sprite.setAttribute("xscale", Float.toString(mScaleX));
    sprite.setAttribute("yscale", Float.toString(mScaleY));
    for (AbstractProperty p : properties) {
      p.saveXML(aDoc, sprite);
    }
  }

  /**
   * Reads the count line, then five lines per property: name, type code, byte size code, value
   * string, and color as an integer or the word "null".
   */
  void load(BufferedReader r, String name) throws IOException {
    setName(name);
    int propCount = Integer.parseInt(r.readLine());
    ArrayList<AbstractProperty> newPropertiesList = new ArrayList<AbstractProperty>(propCount);
    for (int i = 0; i < propCount; i++) {
      String propName = r.readLine();
      Integer propType = Integer.parseInt(r.readLine());
      Integer dataByteSize = Integer.parseInt(r.readLine());

      String propValue = r.readLine();
      String colorVal = r.readLine();
      Color c = null;
      // Size codes 0, 1 and 2 become 1, 2 and 4 bytes; any other number is used as given.
      if (dataByteSize == 0) {
        dataByteSize = 1;
      } else if (dataByteSize == 1) {
        dataByteSize = 2;
      } else if (dataByteSize == 2) {
        dataByteSize = 4;
      }
      if (colorVal.equals("null") != true) {
        c = new Color(Integer.parseInt(colorVal));
      }
      AbstractProperty p = null;
      // Type codes: 0 is a number, 1 a point, 2 a rectangle; any other code stops the load with an
      // exception before the old list is replaced.
      switch (propType) {
      case 0: {
          p = new NumberProperty(propName, dataByteSize);
          break;
        }
      case 1: {
          p = new PointProperty(propName, dataByteSize);
          break;
        }
      case 2: {
          p = new RectangleProperty(propName, dataByteSize);
          break;
        }
      default: {
          throw new UnsupportedOperationException("Unknown type of property ...");
        }
      }
      p.setValue(propValue);
      p.setColor(c);
      newPropertiesList.add(p);
    }
    properties = newPropertiesList;
  }

  @Override
  public void loadXML(Element aElement, String aPath) {
    ArrayList<AbstractProperty> newPropertiesList = new ArrayList<AbstractProperty>();

    if (aElement.hasAttribute("name")) {
      setName(aElement.getAttribute("name"));
    }
    float xScale = 1.0f;
    if (aElement.hasAttribute("xscale")) {
      xScale = Float.parseFloat(aElement.getAttribute("xscale"));
    }
    float yScale = 1.0f;
    if (aElement.hasAttribute("yscale")) {
      yScale = Float.parseFloat(aElement.getAttribute("yscale"));
    }
    // "*" returns every descendant element in document order, so each nested element is read as a
    // property and must carry a "bytesize" attribute.
    NodeList elems = aElement.getElementsByTagName("*");
    for (int i = 0; i < elems.getLength(); i++) {
      Element property = (Element)elems.item(i);
      String propertyType = property.getTagName();
      String propertyName = property.getAttribute("name");
      int propertyByteSize = Integer.parseInt(property.getAttribute("bytesize"));
      AbstractProperty p;
      if (propertyType.equals("Number")) {
        p = new NumberProperty(propertyName, propertyByteSize);
      } else if (propertyType.equals("Point")) {
        p = new PointProperty(propertyName, propertyByteSize);
      } else if (propertyType.equals("Rect")) {
        p = new RectangleProperty(propertyName, propertyByteSize);
      } else {
        System.out.println("Unknown property " + propertyType);
        // Returning here keeps the old properties and the old scale, dropping anything parsed so
        // far.
        return;
      }
      p.setValue(property.getTextContent());

      if (property.hasAttribute("color") == true) {
        p.setColor(new Color(Integer.parseInt(property.getAttribute("color"))));
      }
      newPropertiesList.add(p);
    }
    properties = newPropertiesList;

    // Scaling comes after the properties are replaced; it rescales the image and refreshes the
    // trimmed offsets used by the Offset property.
    setScale(xScale, yScale);
  }

  public Sprite getMaster() {
    return master;
  }

  public void setMaster(Sprite master) {
    this.master = master;
  }

  public int getSubImageOffsetX() {
    return subImageOffsetX;
  }

  public void setSubImageOffsetX(int subImageOffsetX) {
    this.subImageOffsetX = subImageOffsetX;
  }

  public int getSubImageOffsetY() {
    return subImageOffsetY;
  }

  public void setSubImageOffsetY(int subImageOffsetY) {
    this.subImageOffsetY = subImageOffsetY;
  }

  public int getSubWidth() {
    return subWidth;
  }

  public void setSubWidth(int subWidth) {
    this.subWidth = subWidth;
  }

  public int getSubHeight() {
    return subHeight;
  }

  public void setSubHeight(int subHeight) {
    this.subHeight = subHeight;
  }

  public int getFinalImgX() {
    return finalImgX;
  }

  public void setFinalImgX(int finalImgX) {
    this.finalImgX = finalImgX;
  }

  public int getFinalImgY() {
    return finalImgY;
  }

  public void setFinalImgY(int finalImgY) {
    this.finalImgY = finalImgY;
  }

  // ----------------------------------------------------------------------------------------------------------------------
  public void exportProperties(DataOutputStream out) throws IOException {

    // Each property is written as its scaled values in list order, each value taking 1, 2 or 4
    // bytes as its data byte size says. Any other size writes nothing for it.
    for (int i = 0; i < properties.size(); i++) {
      AbstractProperty p = properties.get(i);
      int[] data = getPropertyAsArray(p.getName());
      int dataByteSize = p.getDataByteSize();


      for (int d = 0; d < sScaledLength; d++) {
        if (dataByteSize == 1) {
          // Only the low byte is kept, so values outside -128..255 wrap.
          out.writeByte(data[d] & 0xFF);
        } else if (dataByteSize == 2) {
          // Keeps the low 16 bits and passes them through Endian.endianShort before the big-endian
          // write, which sets the byte order of the output.
          out.writeShort(Endian.endianShort(data[d] & 0xFFFF));
        } else if (dataByteSize == 4) {
          out.writeInt(Endian.endianInt(data[d] & 0xFFFFFFFF));
        }
      }
    }
  }

  /**
   * Each property becomes an element named after it, with a "value" attribute for one value,
   * "x"/"y" for two, or "x"/"y"/"width"/"height" for four.
   */
  public void exportPropertiesXML(Document aDoc, Element aSpriteElement) {
    for (AbstractProperty p : properties) {
      Element property = aDoc.createElement(p.getName());
      aSpriteElement.appendChild(property);
      property.setAttribute("name", p.getName());


      int[] values = getPropertyAsArray(p.getName());
      // sScaledLength was set by the getPropertyAsArray call just above, so it gives the number of
      // values for this property.
      switch (sScaledLength) {
        case 1: {
            property.setAttribute("value", Integer.toString(values[0]));
            break;
          
        }
      case 2: {
          property.setAttribute("x", Integer.toString(values[0]));
          property.setAttribute("y", Integer.toString(values[1]));
          break;
        }
      case 4: {
          property.setAttribute("x", Integer.toString(values[0]));
          property.setAttribute("y", Integer.toString(values[1]));
          property.setAttribute("width", Integer.toString(values[2]));
          property.setAttribute("height", Integer.toString(values[3]));
          break;
        }
      }
    }
  }

  /**
   * Writes each property as ", key: value" fragments with lowercased names; a point named Offset
   * gives ", offsetx: …, offsety: …".
   */
  public void exportPropertiesJS(OutputStreamWriter aOut) throws IOException {
    for (AbstractProperty p : properties) {
      String name = p.getName().toLowerCase();
      int[] values = getPropertyAsArray(p.getName());

      switch (sScaledLength) {
        case 1: {
            aOut.write(", " + name + ": " + Integer.toString(values[0]));
            break;
        }
      case 2: {
          aOut.write(", " + name + "x: " + Integer.toString(values[0]));
          aOut.write(", " + name + "y: " + Integer.toString(values[1]));
          break;
        }
      case 4: {
          aOut.write(", " + name + "x: " + Integer.toString(values[0]));
          aOut.write(", " + name + "y: " + Integer.toString(values[1]));
          aOut.write(", " + name + "width: " + Integer.toString(values[2]));
          aOut.write(", " + name + "height: " + Integer.toString(values[3]));
          break;
        }
      }

    }
  }

  /**
   * Writes tab-indented "name": value lines for every property except Offset; points and
   * rectangles become objects whose first two keys are "w" and "h".
   */
  public void exportPropertiesJSProps(OutputStreamWriter aOut) throws IOException {
    int idx = 0;
    for (AbstractProperty p : properties) {
      // idx is counted before the Offset check, so it stays the 1-based position in the full list.
      idx++;
      
      String name = p.getName().toLowerCase();
      
      if (name.equals("offset") == true) {
        continue;
      }
        
      int[] values = getPropertyAsArray(p.getName());
      switch (sScaledLength) {
        case 1: {
            aOut.write("\t\"" + name + "\": " + Integer.toString(values[0]));
            break;
        }
      case 2: {
          aOut.write("\t\"" + name + "\": {" + "\"w\":" + Integer.toString(values[0]) + "," +
                     "\"h\":" + Integer.toString(values[1]) + "}");
          break;
        }
      case 4: {
          aOut.write("\t\"" + name + "\": {" + "\"w\":" + Integer.toString(values[0]) + "," +
                     "\"h\":" + Integer.toString(values[1])+ "," +
                     "\"width\":" + Integer.toString(values[2])+ "," +
                     "\"height\":" + Integer.toString(values[3])+ "}");
          break;
        }
      }
      // No comma is written after the last property, nor when the only one left is an Offset
      // property, which is skipped: properties.get(idx) is the next element because idx is
      // 1-based.
      if (idx == properties.size() || idx == properties.size() - 1 && properties.get(idx).getName().equalsIgnoreCase("offset")) {
          aOut.write("\n");   
      } else {
          aOut.write(",\n"); 
      }
    } 


  }
}
