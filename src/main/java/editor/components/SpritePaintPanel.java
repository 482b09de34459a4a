package editor.components;

import editor.EditorFrame;
import editor.events.ProjectChangeListener;
import editor.events.ProjectChangedEvent;
import editor.project.Project;
import editor.project.Sprite;
import editor.properties.AbstractProperty;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import lorbeno.LorbeNo;
import lorbeno.SpaceRect;

/**
 * The Sprite Editing Canvas.
 *
 */
public class SpritePaintPanel extends JPanel implements ProjectChangeListener {

    /**
     * True if the image is locked in the Sprite Editor
     */
    boolean lockImage = false;
    /**
     * The image used in the Sprite Editor if the image is locked
     */
    Image lockedImage = null;
    /**
     * The X offset of the locked image
     */
    int lockedImageX;
    /**
     * The Y offset of the locked image
     */
    int lockedImageY;
    /**
     * True if the Background color should be displayed in the Sprite Editor
     */
    boolean displayBG = false;
    /**
     * Background color drawn behind the image when the background is displayed
     */
    public final static Color MAGENTA = new Color( 255, 0, 255 );

    boolean mShowGrid = true;	// show grid

    /**
     * The current instance of the Visual Editor
     */
    EditorFrame editor;
    /**
     * the active project
     */
    Project project;

    /**
     * This object handles all the mouse events for the Sprite Editor
     */
    MouseHandler mouseHandler;

    public static final int PAINT_SPRITES = 0;
    public static final int PAINT_OPTIMIZATION = 1;


    /**
     * the object to paint
     */
    public int paintObject = PAINT_SPRITES;


    //------- grid size info ------

    /**
     * magnitude (zoom)
     */
    private int magnitude = 8;
    /**
     * X and Y location of the OBJECT_0 point in the grid
     */
    private int centerX = 40;
    /**
     * X and Y location of the OBJECT_0 point in the grid
     */
    private int centerY = 40;

    /**
     * the size of the grid in pixels
     */
    public Dimension  gridSize = new Dimension( getMagnitude(), getMagnitude() );

    // color of canvas
    public final static Color CANVAS_BG_COLOR = new Color( 220, 220, 220);
    public final static Color GRID_COLOR = new Color( 192, 192, 192 );
    public final static Color CENTER_COLOR = new Color( 255, 0, 0 );

    public final static Color COL_BOX_COLOR = new Color( 128,255,255 );
    public final static Color SHOOT_BOX_COLOR = new Color( 255,255,128 );
    public final static Color GSPOT_COLOR = new Color( 255,64,64 );

    public final static Color RED = new Color(255, 128, 128);
    public final static Color LIGHT_RED = new Color(255, 192, 192);
    public final static Color BLUE = new Color(128, 128, 255);
    public final static Color LIGHT_BLUE = new Color(192, 192, 255);


    /**
     * This is the constructor. It just initializes objects then returns
     *
     * @param aEditor  The Visual Edit Frame that this Image Panel is hosted by
     */
    public SpritePaintPanel( EditorFrame aEditor ) {

        super();
        editor = aEditor;
        project = editor.getProject();
        mouseHandler = new MouseHandler( this );
        addMouseListener( mouseHandler );
        addMouseMotionListener( mouseHandler );

    }


    /**
     * set the new instance of a project.
     *
     * @param proj the new instance of a project.
     *
     */
    public void setProject( Project proj ) {
        project = proj;
    }


    /**
     * Set the object to paint.
     *
     * @param id one of the PAINT_ static final values defined in this object which
     *           indicates the type of object to paint on the canvas
     *
     */
    public void setPaintObject(int id ) {
        paintObject = id;
    }

    /**
     * Called when the Image Panel is to be redrawn. This really just
     * sets up the Graphics2D object and calls paint
     *
     * @param g        Graphics object of Image Panel
     */
    @Override
    protected void paintComponent( Graphics g ) {
        Graphics2D g2d = (Graphics2D) g.create();

        // fill the clip area with the canvas background color
        Rectangle clip = g2d.getClipBounds();
        g2d.setColor(CANVAS_BG_COLOR);
        g2d.fillRect(clip.x, clip.y, clip.width, clip.height);

        paint( (Graphics2D) g2d, mouseHandler.mode );
        g2d.dispose();
    }


    /**
     * Main Paint method for the panel, which paints either the sprite frames
     * or the optimization result, depending on the object to paint.
     *
     * @param g2d        Graphics2D object of Image Panel
     * @param           mode panel mode for the object
     */
    public void paint( Graphics2D g2d, int mode ) {


        switch( paintObject ) {


        case PAINT_SPRITES:

            paintFrames( g2d, mode );

            if ( mShowGrid ) paintGrid( g2d );

            break;

        case PAINT_OPTIMIZATION:
            LorbeNo opt = EditorFrame.getEditorFrame().getOptimization();
            if (opt != null) paintOptimization(g2d, opt);
            break;

        default:
            throw new UnsupportedOperationException( "Unknown paint state." );
        }

    }

    /**
     paint the optimization result: the filled and the free rectangles
     */
    public void paintOptimization( Graphics2D g2d, LorbeNo opt ) {
        ArrayList< SpaceRect > rect = opt.getFullRects();
        if ( rect == null ) return;
        int scale = getMagnitude();

        if (rect != null) {
            for (int i = 0; i < rect.size(); i++) {
                SpaceRect s = rect.get(i);

                g2d.setColor( RED);
                g2d.fillRect(s.x * scale, s.y * scale, s.width * scale, s.height * scale);

                BufferedImage im = (BufferedImage) project.getSprite( s.id ).getImage();
                if ( s.isRotated() ) {

                    AffineTransform origAT = g2d.getTransform();
                    AffineTransform rotation = new AffineTransform();
                    rotation.scale(scale, scale);
                    rotation.translate(s.x + s.width, s.y);
                    rotation.rotate(Math.toRadians(90), 0, 0);

                    g2d.drawImage(im, rotation, null);
                    g2d.setTransform(origAT);
                }
                else {
                    g2d.drawImage(im, s.x * scale, s.y * scale, s.width * scale, s.height * scale, null);
                }

                g2d.setColor( LIGHT_RED);
                g2d.drawRect(s.x * scale, s.y * scale, s.width*scale-1, s.height*scale-1);

                g2d.setColor( Color.WHITE );
                g2d.drawString("" + s.id, (s.width / 2 + s.x) * scale, (s.height / 2 + s.y) * scale);
            }
        }
        rect = opt.getFreeRects();
        if (rect != null) {

            for (int i = 0; i < rect.size(); i++) {
                SpaceRect s = rect.get(i);
                g2d.setColor( BLUE);
                g2d.fillRect(s.x * scale, s.y * scale, s.width * scale, s.height * scale);

            }
            for (int i = 0; i < rect.size(); i++) {
                SpaceRect s = rect.get(i);
                g2d.setColor( LIGHT_BLUE);
                g2d.drawRect(s.x * scale, s.y * scale, s.width*scale-1, s.height*scale-1);

                g2d.setColor( Color.WHITE );
                g2d.drawString("" + i, (s.width / 2 + s.x) * scale, (s.height / 2 + s.y) * scale);
            }
        }
    }


    /**
     * Paints the current sprite frame and its properties on the canvas
     *
     * @param g2d        Graphics2D object of Image Panel
     * @param mode       mode panel mode for the object
     */
    public void paintFrames( Graphics2D g2d, int mode) {
        int scale = getMagnitude();

        if ( project == null ) return;
        Sprite s = project.getCurrentSprite();
        if ( s == null ) return;
        Image im = s.getImage();

        Composite saveAC = g2d.getComposite();


        int[] offset = ( int[] ) s.getPropertyAsArray( "Offset" );

        // if we've locked the Sprite Image onscreen, draw it here
        if ( lockImage && lockedImage != null ) {
            Composite savecomp = g2d.getComposite();
            g2d.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.25f ) );
            g2d.drawImage( lockedImage, (lockedImageX + getCenterX())*scale, (lockedImageY
            + getCenterY())*scale, lockedImage.getWidth( null )*scale, lockedImage.getHeight( null )*scale, null );
            g2d.setComposite( savecomp );
        }

        // should we display the mask color or not (translucency)
        if ( !displayBG ) {
            g2d.drawImage( im, (offset[0] + getCenterX())*scale, (offset[1] + getCenterY())*scale, im.getWidth( null )*scale, im.getHeight( null )*scale, null );
        } else {
            g2d.drawImage( im, (offset[0] + getCenterX())*scale, (offset[1] + getCenterY())*scale, im.getWidth( null )*scale, im.getHeight( null )*scale, MAGENTA, null );
        }
        // draw the Center marker
        g2d.setColor( CENTER_COLOR );
        g2d.fillRect(getCenterX()*scale+1, getCenterY()*scale+1, scale - 1, scale - 1);


        /* display dots for each attribute : end points for rectangles
        paint them in the color of the property
        */
        List < AbstractProperty > properties = s.getProperties();

        for (AbstractProperty p : properties) {
            if ( p.getClassID() == 0 ) continue; // skip object props
            Color col = p.getColor();
            if ( col == null ) continue;


            g2d.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f) );
            g2d.setStroke( new BasicStroke( (float)scale) );
            g2d.setColor( col );

                Point p1 = null, p2 = null;

                int vals[] = (int[]) s.getPropertyAsArray(p.getName());
                p1 = new Point();
                p1.x = (vals[0] + getCenterX()) * scale;
                p1.y = (vals[1] + getCenterY()) * scale;

                if ( p.getClassID() == 2 ) { // rectangle property
                    p2 = new Point();
                    p2.x = (vals[2] + getCenterX()) * scale;
                    p2.y = (vals[3] + getCenterY()) * scale;
                }


                if (p2 == null) {
                    g2d.fillRect(p1.x + 1, p1.y + 1, scale - 1, scale - 1);
                    g2d.setComposite(saveAC);
                    g2d.setStroke( new BasicStroke(1.0f) );
                    g2d.setColor( Color.BLACK );
                    g2d.drawRect( p1.x + 1, p1.y + 1, scale - 1, scale - 1 );
                }
                else {
                    if (p1.x > p2.x) {
                        int tmp = p1.x;
                        p1.x = p2.x;
                        p2.x = tmp;
                    }
                    if (p1.y > p2.y) {
                        int tmp = p1.y;
                        p1.y = p2.y;
                        p2.y = tmp;
                    }

                    s.setPropertyScaled(p.getName(), new Rectangle(Math.min(vals[0], vals[2]),
                            Math.min(vals[1], vals[3]),
                            Math.max(vals[0], vals[2]),
                            Math.max(vals[1], vals[3])));

                    g2d.drawRect(p1.x + (scale >> 1), p1.y + (scale >> 1), p2.x - p1.x, p2.y - p1.y);

                }

            if ( mouseHandler.mode == MouseHandler.MODE_NO_ITEM) {
                g2d.setComposite(saveAC);
                g2d.setStroke(new BasicStroke(1.0f));
                g2d.setColor(Color.BLACK);
                g2d.drawArc( p1.x - 2, p1.y - 2, scale + 4, scale + 4, 0, 360 );
                if (p2 != null) {

                    g2d.drawArc( p2.x - 2, p2.y - 2, scale + 4, scale + 4, 0, 360 );
                }
            }
            }
        }


    /**
     * Draws the grid for the images
     * @param g2d        Graphics2D object of Image Panel
     */
    void paintGrid( Graphics2D g2d ) {

        if ( magnitude <= 3 ) return;  // do not show grid

        g2d.setStroke( new BasicStroke(1.0f) );
        g2d.setColor( GRID_COLOR );

        Rectangle clipRect = g2d.getClipBounds();

        int startX = (clipRect.x / gridSize.width) * gridSize.width;
        int startY = (clipRect.y / gridSize.height) * gridSize.height;
        int endX = clipRect.x + clipRect.width;
        int endY = clipRect.y + clipRect.height;

// draw columns
        for (int x = startX; x < endX; x += gridSize.width) {
            g2d.drawLine(x, clipRect.y, x, clipRect.y + clipRect.height - 1);
        }

// draw rows
        for (int y = startY; y < endY; y += gridSize.height) {
            g2d.drawLine(clipRect.x, y, clipRect.x + clipRect.width - 1, y);
        }


    }


    /**
     * Whenever the active project changes, this method is called
     */
    @Override
    public void projectChanged( ProjectChangedEvent event ) {
        Project p = event.getProject();
        setProject( p);
    }

    /**
     * Whenever the Sprite Set changes within the current Project, this method is called
     */
    @Override
    public void spriteSetChanged( ProjectChangedEvent event ) {
    }

    /**
     * used by the external GUI to get the zoom magnitude level.
     * @return  returns the zoom
     */
    public int getMagnitude() { return magnitude; }
    /**
     * used by the external GUI to set the zoom magnitude level.
     * @param   magnitude  the zoom
     */
    public void setMagnitude( int magnitude ) {
        this.magnitude = magnitude;
        gridSize.width = magnitude;
        gridSize.height = magnitude;
    }

    /**
     * get X of the grid
     * @return the absolute X location of the OBJECT_0 point in the grid
     */
    public int getCenterX() { return centerX; }
    /**
     * set the X origin
     * @param  centerX set X of the OBJECT_0 point in the grid
     */
    public void setCenterX( int centerX ) { this.centerX = centerX; }

    /**
     * get Y of the grid
     * @return  return the Y location of the OBJECT_0 point in the grid
     */
    public int getCenterY() { return centerY; }
    /**
     * set the Y origin
     * @param  centerY set Y of the OBJECT_0 point in the grid
     */
    public void setCenterY( int centerY ) { this.centerY = centerY; }


    /**
     * helper method that locks the current Sprite Frame image in the panel
     * so it is controlled visually on screen for positioning
     *
     * @param selected true if it is locked or not
     */
    void setLock( boolean selected ) {
        if ( project == null ) return;

        if ( selected ) {
            Sprite s = project.getCurrentSprite();
            if ( s != null ) {
                lockedImage = s.getImage();
                int[] offset = ( int[] ) s.getPropertyAsArray( "Offset" );
                lockedImageX = offset[0];
                lockedImageY = offset[1];
            }
        } else {
            lockedImage = null;
        }
        lockImage = selected;
        repaint();
    }
    /**
     * helper method that shows or hides the background color of the Sprite Frame image in the panel
     *
     * @param selected true if the background color is to be shown
     */
    void setBG( boolean selected ) {
        displayBG = selected;
        repaint();
    }
    /**
     * helper method that toggles the grid
     *
     * @param aSelected true if it is to show it or not
     */
    void setGrid( boolean aSelected ) {
        mShowGrid = aSelected;
        repaint();
    }

    /**
     The mouse input handler for the picture panel
     it manages all mouse clicks in the canvas
     */
    class MouseHandler extends MouseInputAdapter {
        SpritePaintPanel canvas;

        public final static int MODE_NO_ITEM = -1;
        public final static int MODE_PIC = 0;
        public final static int MODE_POINT = 1;
        public final static int MODE_RECTANGLE = 2;

        int mode = MODE_NO_ITEM; // edit none


        int savedX, savedY, savedWidth, savedHeight;
        boolean firstPt, resize;
        String propName;
        int mOldOffsetX, mOldOffsetY;


        public MouseHandler( SpritePaintPanel canvas ) {
            super();
            this.canvas = canvas;

        }

        /**
         * When the mouse is pressed somewhere.
         */
        @Override
        public void mousePressed( MouseEvent e ) {
            int scale, x, y;
            int xpic, ypic;


            if ( project == null ) return;
            Sprite sp = project.getCurrentSprite();
            if ( sp == null ) return;

            scale = gridSize.width;

            Image im = sp.getImage();
            int[] offset = ( int[] ) sp.getPropertyAsArray( "Offset" );

            x = e.getX();
            y = e.getY();
            xpic = (offset[0] + getCenterX())*scale;
            ypic = (offset[1] + getCenterY())*scale;

            int x8 = x/scale-getCenterX();
            int y8 = y/scale-getCenterY();

            // point to one of the properties?
            mode = MODE_NO_ITEM;
            List < AbstractProperty > properties = sp.getProperties();

            for (AbstractProperty prop : properties) {


                if (prop.getClassID() != 0) { // skip object props
                    int vals[] = (int[]) sp.getPropertyAsArray(prop.getName());
                    if (x8 == vals[0] && y8 == vals[1]) {
                        mode = (prop.getClassID() == 2) ? MODE_RECTANGLE : MODE_POINT;
                        resize = true;
                        firstPt = true;
                        savedX = x;
                        savedY = y;
                        if (vals.length > 2) {
                            savedWidth = vals[2];
                            savedHeight = vals[3];
                        }
                        propName = prop.getName();
                    } else {
                        if (prop.getClassID() == 2 && x8 == vals[2] && y8 == vals[3]) {
                            mode = MODE_RECTANGLE;
                            resize = true;
                            firstPt = false;
                            savedX = x;
                            savedY = y;
                            savedWidth = vals[0];
                            savedHeight = vals[1];
                            propName = prop.getName();
                        } else {
                            // extra point on rectangle
                            if (prop.getClassID() == 2 && (((x8 == vals[0] || x8 == vals[2]) && y8 >= vals[1] && y8 <= vals[3])
                                    || ((y8 == vals[1] || y8 == vals[3]) && x8 >= vals[0] && x8 <= vals[2]))) {

                                mode = MODE_RECTANGLE;
                                resize = false;
                                savedX = (vals[0] + getCenterX()) * scale - x;
                                savedY = (vals[1] + getCenterY()) * scale - y;
                                savedWidth = vals[2] - vals[0];
                                savedHeight = vals[3] - vals[1];
                                propName = prop.getName();
                            }

                        }
                    }
                }
            }


            if (mode == MODE_NO_ITEM && x >= xpic && x < xpic + im.getWidth( null)*scale && y >= ypic && y < ypic + im.getHeight(null)*scale) {
                // clicked on the picture.
                mode = MODE_PIC;
                savedX = xpic-x;
                savedY = ypic-y;
                int[] mOldOffset = (int[]) sp.getPropertyAsArray("Offset");
                mOldOffsetX = mOldOffset[0];
                mOldOffsetY = mOldOffset[1];
                System.out.println("save x=" + mOldOffsetX + " y=" + mOldOffsetY);
            }

        }

        /**
         * When the mouse is released. If mode is a picture, then it means we actually
         * moved the picture, not just clicked on it.
         */
        @Override
        public void mouseReleased( MouseEvent e ) {


            if ( project == null ) return;
            int scale = gridSize.width;


            Sprite sp = project.getCurrentSprite();

            int x = e.getX();
            int y = e.getY();


            switch (mode) {
                case MODE_PIC:
                    int newOff1X = (x + savedX + scale / 2) / scale -  getCenterX();
                    int newOff1Y = (y + savedY + scale / 2) / scale -  getCenterY();

                    // moved entire picture. Record the changes to all objects
                    int deltaX = newOff1X - mOldOffsetX, deltaY = newOff1Y - mOldOffsetY;
                    List<Sprite> spr = project.getSelectedSprites();
                    if ( spr != null ) {
                        for ( int i = 1; i < spr.size(); i++ ) {
                            Sprite o = spr.get(i);
                            int[] offset = (int[]) o.getPropertyAsArray("Offset");
                            o.setPropertyScaled( "Offset", new Point( offset[0] + deltaX, offset[1] + deltaY ) );
                        }
                    }

                    break;

                default:
                    repaint();
                    break;
            }
            mode = MODE_NO_ITEM;

        }

        /**
         * When the mouse is dragged, update the location of the anchor
         */
        @Override
        public void mouseDragged( MouseEvent e ) {
            int x, y;

            if ( project == null ) return;
            int scale = gridSize.width;
            Sprite sp = project.getCurrentSprite();

            x = e.getX();
            y = e.getY();

            switch (mode) {
                case MODE_PIC:
                     sp.setPropertyScaled( "Offset", new Point((x + savedX + scale / 2) / scale - getCenterX(),
                             (y + savedY + scale / 2) / scale - getCenterY()));

                    break;
                case MODE_POINT:
                    sp.setPropertyScaled(propName, new Point(x / scale - getCenterX(), y / scale - getCenterY()));

                    break;
                case MODE_RECTANGLE:

                    if (resize) {
                        int newX = x / scale - getCenterX();
                        int newY = y / scale - getCenterY();

                        if (firstPt)
                            sp.setPropertyScaled(propName, new Rectangle(newX, newY, savedWidth, savedHeight));
                        else
                            sp.setPropertyScaled(propName, new Rectangle(savedWidth, savedHeight, newX, newY));
                    } else {
                        int newX = (x + savedX) / scale - getCenterX();
                        int newY = (y + savedY) / scale - getCenterY();
                        sp.setPropertyScaled(propName, new Rectangle(newX, newY, newX + savedWidth, newY + savedHeight));


                    }
                default:
                    break; // do nothing

            }
            if (mode != MODE_NO_ITEM)
                repaint();

        }

    }


}
