/*
 * Holds one image and the sprites cut from it, and keeps one scaled copy of the image cached for
 * display. The sprites come from the image itself: loadXML reads the set's attributes, loads the
 * image from disk, and slices it by border detection or by a font description file. It then pairs
 * each sprite, by position, with a Sprite entry from the project XML. The older text format goes
 * through save and load, and load only refills sprites that already exist in the list.
 */
package editor.project;

import editor.EditorFrame;
import editor.utils.ImageOps;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.imgscalr.Scalr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A sprite set is a collection of sprites cut out of one image.
 */
public class SpriteSet implements XMLFileOps {

    private String name;
    private ArrayList<Sprite> spriteList;

    /**
     * Zoom factor of the cached scaledImage, so a repeated call with the same zoom reuses it
     * instead of resizing again.
     */
    private float zoom = 1.0f;
    private Image image = null;
    private Image scaledImage = null;

    /**
     * Passed to the image slicer when the set is not a font; loadXML defaults it to true when the
     * attribute is absent.
     */
    public boolean mHasBorder;
    public boolean mFont;
    public String  mFontName;
    public boolean mExcludeFromExport = false;

    /** Creates a new instance of SpriteSet
     * Blank constructor required by XMLFile functions
     */
    public SpriteSet() {
    }


    /** Creates a new instance of SpriteSet */
    public SpriteSet(String name, ArrayList<Sprite> spriteList, Image image) {
        this.name = name;
        this.image = image;
        setSprites(spriteList);
    }

    public void setSprites(ArrayList<Sprite> spriteList) {
        this.spriteList = spriteList;
    }

    public String getName() {
        return name;
    }

    public Sprite getSprite(int id) {
        return spriteList.get(id);
    }

    public ArrayList<Sprite> getSpriteList() {
        return spriteList;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Once any scaled image is cached, it is returned as is and maxDimension is ignored. Otherwise
     * the zoom is the smaller of the two ratios so the whole image fits, e.g. a 400x400 image in a
     * 200x100 box gives ratios 0.5 and 0.25, so it is scaled by 0.25 to 100x100.
     */
    public Image getScaledImage( Dimension maxDimension ) {
    	if ( scaledImage != null )
    	{
    		return scaledImage;
    	}
        int w = maxDimension.width;
        int h = maxDimension.height;
                
        int imgW = image.getWidth(null);
        int imgH = image.getHeight(null);
        
        float ratioW = (float)w / (float)imgW;
        float ratioH = (float)h / (float)imgH;
        
        scaledImage = getScaledImage( Math.min( ratioW, ratioH ) );
        
        return scaledImage;        
    }        
    
    public Image getScaledImage(float zoom) {
        // At zoom 1.0 the original image is returned, and the cache and the stored zoom stay
        // unchanged.
        if (zoom == 1.0) {
            return getImage();
        }

        if (zoom == this.zoom && scaledImage != null) {
            return scaledImage;
        }

        // Draws the image onto an ARGB BufferedImage first because Scalr.resize works on
        // BufferedImage and the source is only known to be an Image.
        BufferedImage setImg = new BufferedImage( image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB );
        Graphics2D g2d = setImg.createGraphics();
        g2d.drawImage( image, 0, 0, null );
        g2d.dispose();

        int w = Math.round(setImg.getWidth() * zoom);
        int h = Math.round(setImg.getHeight() * zoom);
        
        // Fits to the longer side, e.g. a 300x150 image at zoom 0.5 targets 150x75 with
        // FIT_TO_WIDTH.
        scaledImage = Scalr.resize(setImg, Scalr.Method.SPEED,
                (image.getWidth(null) > image.getHeight(null)) ? Scalr.Mode.FIT_TO_WIDTH : Scalr.Mode.FIT_TO_HEIGHT, w, h);
        this.zoom = zoom;
        return scaledImage;
    }

    /**
     * Saves the sprite set data to a file.
     * @param w The writer object representing the file.
     * @throws java.io.IOException When the write operation fails.
     */
    void save(BufferedWriter w) throws java.io.IOException {
        // First write the number of sprites in this sprite set.
        w.write(Integer.toString(spriteList.size()));
        w.newLine();
        w.write(name);
        w.newLine();

        for (Sprite sprite : spriteList) {
            // Each sprite is preceded by a comment line, which load skips with a bare readLine
            // before each sprite.
            w.write("// number of properties for sprite " +
                spriteList.indexOf(sprite));
            w.newLine();
            sprite.save(w);
        }
    }

    /**
     * Loads the sprite set data from a file.
     * @param r The reader object representing the file.
     * @throws java.io.IOException When the read operation fails.
     */
    void load(BufferedReader r) throws java.io.IOException {
        // sprites are named after the sprite set name without its extension
        String name = this.name.substring(0, this.name.indexOf("."));
        int ctr = 0;
        // Iterates the existing list, so it must already hold one Sprite for each block written by
        // save.
        for (Sprite sprite : spriteList) {
            // skip comment line
            r.readLine();
            sprite.load(r, name + "_" + (ctr++));
        }
    }


    @Override
    public void saveXML(Document aDoc, Element aElement)
    {
        Comment comment = aDoc.createComment("SpriteSet: " + name );
        aElement.appendChild(comment);

        Element set = aDoc.createElement("SpriteSet");
        aElement.appendChild(set);

        set.setAttribute("name", name);
        set.setAttribute("border", java.lang.Boolean.toString(mHasBorder));
        set.setAttribute("font", java.lang.Boolean.toString(mFont));
        set.setAttribute("excludeFromExport", java.lang.Boolean.toString(mExcludeFromExport));

        for (Sprite sprite : spriteList)
        {
            sprite.saveXML(aDoc, set);
        }

    }

    @Override
    public void loadXML(Element aElement, String aPath)
    {
        name = aElement.getAttribute("name");
        String nameBase = name.substring(0, name.indexOf("."));

        // Missing attributes fall back to defaults: border on, not a font, and included in export.
        mHasBorder = true;
        if(aElement.hasAttribute("border"))
        {
            mHasBorder = java.lang.Boolean.parseBoolean(aElement.getAttribute("border"));
        }

        mFont = false;
        if(aElement.hasAttribute("font"))
        {
            mFont = java.lang.Boolean.parseBoolean(aElement.getAttribute("font"));
        }

        mExcludeFromExport = false;
        if(aElement.hasAttribute("excludeFromExport"))
        {
        	mExcludeFromExport = java.lang.Boolean.parseBoolean(aElement.getAttribute("excludeFromExport"));
        }

        // Plain string concatenation, so aPath must already end with a path separator.
        String spriteSetPath = aPath + name;

        image = ImageOps.readImage(spriteSetPath);

        if(!mFont)
        {
            // The current number of sprite sets in the project is passed as this set's index, so
            // the set must be loaded before it is added to the project.
            spriteList = ImageOps.getSpritesFromImage(this, EditorFrame.getEditorFrame().getProject().getSpriteSets().size(), image, mHasBorder);
        }
        else
        {
            String fontPath = aPath + name;
            fontPath = fontPath.substring(0, fontPath.indexOf("."));
            // A .fnt file next to the image is preferred, and the .xml variant is tried only when
            // it is absent; mFontName keeps whichever path was chosen last.
            File xml = new File(fontPath + ".fnt");
            mFontName = fontPath + ".fnt";

            if(!xml.exists())
            {
                xml = new File(fontPath + ".xml");
                mFontName = fontPath + ".xml";
            }

            if(!xml.exists())
            {
                // Loading continues even when neither file exists; the parse below then fails and
                // doc stays null.
                System.out.println("font .fnt or .xml file for " + fontPath + " does not exist");
            }
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringComments(true);
            factory.setIgnoringElementContentWhitespace(true);
            // do not resolve external entities from the font file
            factory.setExpandEntityReferences(false);
            factory.setXIncludeAware(false);
            Document doc = null;
            try {
                // Turning off external entities and external DTD loading keeps parsing limited to
                // the font file's own content.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.parse(xml);
            } catch (Exception ex) {
            	System.out.println( "Error loading font xml/fnt file" );
            }

            spriteList = ImageOps.getFontImages(this, EditorFrame.getEditorFrame().getProject().getSpriteSets().size(), image, doc);
        }

        // getElementsByTagName matches Sprite elements at any depth below the set, in document
        // order, and the list is matched to sprites by index.
        NodeList spriteXMLEntries = aElement.getElementsByTagName("Sprite");

        System.out.println("Loading " + name + " (" + spriteList.size() + " sprites) ...");
        
        // A count mismatch is only reported, and the loop still runs over every sliced sprite.
        if(spriteList.size() != spriteXMLEntries.getLength())
        {
        	System.out.println("... ERROR number of sprites in image (" + spriteList.size() + ") does not match number of sprites in file (" + spriteXMLEntries.getLength() + ")");
        }
        
        int counter = 0;
        for(Sprite sprite : spriteList)
        {
            // Numbers are zero-padded to three digits, e.g. sprite 7 of "sheet.png" becomes
            // "sheet_007".
            sprite.setName(nameBase + String.format("_%03d", counter));
            sprite.loadXML((Element)spriteXMLEntries.item(counter), aPath);
            sprite.path = aPath + nameBase;
            counter++;
        }

    }

}
