/*
 * Cuts sprites out of source images, either from a grid drawn in one marker colour, from glyph
 * rectangles listed in a font XML document, or as one whole image, and builds each sprite from an
 * untrimmed copy plus a copy trimmed of fully transparent edges. Sprite IDs put the caller's base
 * in the upper 16 bits and the sprite's index in the lower 16. Also offers pixel-level helpers:
 * exact sub-image search, clearing, quarter-turn rotations and loading of PNG or TGA files by
 * extension.
 */
package editor.utils;

import editor.project.Sprite;
import editor.project.SpriteSet;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImageOps {

    /**
     * Zoznam spritov zo stvorcovej siete obrazkov.
     *
     * @param im pociatocny obrazok (stvorcova siet s orezavacimi znackami)
     * @return nacitane sprity
     */
    public static ArrayList<Sprite> getImages(SpriteSet parent, int spriteIDBase, Image im) {

        // Redrawn into an ARGB buffer so that getRGB works on any Image source.
        BufferedImage img = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        g2d.drawImage(im, 0, 0, null);

        ArrayList<Sprite> res = new ArrayList<>();
        // The top-left pixel is taken to lie on the grid, so any cell pixel that happens to have
        // exactly this colour is also read as a grid line.
        int gridColor = img.getRGB(0, 0);   // farba mriezky podla laveho horneho rohu
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();

        int firstRow = 1;
        int resultsCount = 0;
        for (int r = 1; r < imgHeight; r++) {
            // Column 1 sits just inside the left border, so it has the grid colour only on a
            // horizontal grid line; row r then ends the current band of cells.
            if (img.getRGB(1, r) == gridColor) {
                int firstCol = 1;
                for (int s = 1; s < imgWidth; s++) {
                    // Vertical separators are found on row r - 1, the last pixel row of the band.
                    // Example: lines at x = 0, 5, 10 and y = 0, 5 give cells (1,1,4,4) and
                    // (6,1,4,4).
                    if (img.getRGB(s, r - 1) == gridColor) {
                        Rectangle rect = new Rectangle(firstCol, firstRow, s - firstCol, r - firstRow);
                        // Example: base 3 and the third sprite found (resultsCount 2) give 3 << 16
                        // + 2 = 196610.
                        Sprite sprite = addSprite(parent, (spriteIDBase << 16) + resultsCount, img, rect);
                        res.add(sprite);
                        resultsCount++;
                        // Pre-increment plus the loop's own increment skips the 1-pixel separator;
                        // the next cell starts just after it.
                        firstCol = ++s;
                    }
                }
                // Same skip for the horizontal line: the next band begins on the row after it.
                firstRow = ++r;
            }
        }

        return res;
    }

    public static ArrayList<Sprite> getFontImages(SpriteSet parent, int spriteIDBase, Image im, Document font) {

        BufferedImage img = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        g2d.drawImage(im, 0, 0, null);
        ArrayList<Sprite> res = new ArrayList<>();

        Element project = font.getDocumentElement();
        // Expects a chars element whose char children carry integer x, y, width, height and id
        // attributes; a non-numeric value makes parseInt throw NumberFormatException.
        Element chars = (Element) project.getElementsByTagName("chars").item(0);
        NodeList chs = chars.getElementsByTagName("char");
        for (int i = 0; i < chs.getLength(); i++) {
            Element ch = (Element) chs.item(i);
            Rectangle rect = new Rectangle(
                    Integer.parseInt(ch.getAttribute("x")),
                    Integer.parseInt(ch.getAttribute("y")),
                    Integer.parseInt(ch.getAttribute("width")),
                    Integer.parseInt(ch.getAttribute("height")));
            // A glyph of size 0 by 0 still gets a 1 by 1 sprite so its entry is kept.
            if (rect.width == 0 && rect.height == 0) { // nulove pismenko : iba posun
                rect.width = 1;
                rect.height = 1;
            }
            // Only a glyph with exactly one zero dimension reaches here with a zero, and it is
            // dropped without a sprite.
            if (rect.width != 0 && rect.height != 0) {
                // The low 16 bits hold the element index i, not the character code; the code goes
                // into fontID instead.
                Sprite sprite = addSprite(parent, (spriteIDBase << 16) + i, img, rect);
                sprite.fontID = Integer.parseInt(ch.getAttribute("id"));
                res.add(sprite);
            }
        }

        return res;
    }

    public static Sprite addSprite(SpriteSet parent, int aSpriteID, BufferedImage aImage, Rectangle aRect) {
        // The original bounds are saved because getTrimedImage shrinks aRect in place.
        int width = aRect.width;
        int height = aRect.height;
        int x = aRect.x;
        int y = aRect.y;

        BufferedImage assetImage = new BufferedImage(aRect.width, aRect.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) assetImage.getGraphics();
        // Drawing the source shifted by minus x and minus y copies just the rectangle's region;
        // this runs before trimming so assetImage holds the full cell.
        g2d.drawImage(aImage, (-1) * aRect.x, (-1) * aRect.y, null);
        BufferedImage trimmedImage = ImageOps.getTrimedImage(aImage, aRect);

        // Offset orezaneho obrazka voci stredu povodneho obdlznika.
        int offx = aRect.x - x - width / 2;
        // Example: cell (10,20,16,16) trimmed to start at (13,22) gives offx = 3 - 8 = -5 and offy
        // = 2 - 8 = -6.
        int offy = aRect.y - y - height / 2;

        // The last two arguments are how far the trimmed area starts inside the original cell.
        Sprite sprite = new Sprite(aSpriteID, parent, assetImage, trimmedImage, 1.0f, 1.0f, aRect.x - x, aRect.y - y);
        sprite.setProperty("Offset", new Point(offx, offy));

        return sprite;
    }

    public static BufferedImage getTrimedImage(BufferedImage aImage, Rectangle aRect) {
        // aRect is changed in place to the trimmed bounds, so the caller's rectangle changes too.
        trimImage(aImage, aRect);

        BufferedImage i = new BufferedImage(aRect.width, aRect.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) i.getGraphics();
        g2d.drawImage(aImage, (-1) * aRect.x, (-1) * aRect.y, null);

        return i;
    }

    /**
     * Zoznam spritov zo samostatneho obrazka.
     *
     * @param aImage pociatocny obrazok
     * @param aHasBorder true=imgZdroj je stvorcova siet spritov
     * @return Arraylist spritov
     */
    public static ArrayList<Sprite> getSpritesFromImage(SpriteSet parent, int aSpriteID, Image aImage, boolean aHasBorder) {
        ArrayList<Sprite> result;
        if (aHasBorder) { // vyberie sprity vo vnutri mrieze
            result = ImageOps.getImages(parent, aSpriteID, aImage);
        } else {    // vyberie iba jeden sprite z celiho obrazku
            BufferedImage sprImg = new BufferedImage(aImage.getWidth(null), aImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = sprImg.createGraphics();
            g2d.drawImage(aImage, 0, 0, null);
            // Without a grid the whole image becomes one sprite with index 0 under the base.
            Sprite s = addSprite(parent, aSpriteID << 16, sprImg, new Rectangle(0, 0, sprImg.getWidth(), sprImg.getHeight()));
            result = new ArrayList<>();
            result.add(s);
        }
        return result;
    }

    /**
     * Shrinks r from top, bottom, left, then right while its edge row or column has only pixels
     * whose ARGB value is exactly 0. A pixel with alpha 0 but any colour bits counts as content.
     * Each dimension stops at 1, so a fully empty 4 by 4 region ends as the 1 by 1 rectangle at
     * its bottom-right pixel.
     */
    private static void trimImage(BufferedImage img, Rectangle r) {
        boolean pixel = false;
        int max = r.x + r.width;

        // zhora
        while (!pixel && r.height > 1) {
            for (int i = r.x; i < max; i++) {
                if (img.getRGB(i, r.y) != 0) {
                    pixel = true;
                    break;
                }
            }
            if (!pixel) {
                r.y++;
                r.height--;
            }
        }

        // zdola
        pixel = false;
        while (!pixel && r.height > 1) {
            for (int i = r.x; i < max; i++) {
                if (img.getRGB(i, r.y + r.height - 1) != 0) {
                    pixel = true;
                    break;
                }
            }
            if (!pixel) {
                r.height--;
            }
        }

        // z lava
        pixel = false;
        // Recomputed after vertical trimming so the column scans cover only the rows that remain.
        max = r.y + r.height;
        while (!pixel && r.width > 1) {
            for (int i = r.y; i < max; i++) {
                if (img.getRGB(r.x, i) != 0) {
                    pixel = true;
                    break;
                }
            }
            if (!pixel) {
                r.x++;
                r.width--;
            }
        }

        // z prava
        pixel = false;
        while (!pixel && r.width > 1) {
            for (int i = r.y; i < max; i++) {
                if (img.getRGB(r.x + r.width - 1, i) != 0) {
                    pixel = true;
                    break;
                }
            }
            if (!pixel) {
                r.width--;
            }
        }
    }

    /**
     * Brute-force search for an exact ARGB match of small inside big, trying offsets row by row
     * and then left to right. Returns the top-left point of the first match, or null; if small is
     * larger in either dimension, hscan or vscan is negative and no offset is tried.
     */
    public static Point isSubImage(BufferedImage small, BufferedImage big) {
        int i, j, k, l;
        int smallW = small.getWidth();
        int smallH = small.getHeight();
        int hscan = big.getWidth() - smallW;
        int vscan = big.getHeight() - smallH;

        for (i = 0; i <= vscan; i++) {
            for (j = 0; j <= hscan; j++) {
                for (k = 0; k < smallH; k++) {
                    for (l = 0; l < smallW; l++) {
                        if (big.getRGB(j + l, i + k) != small.getRGB(l, k)) {
                            break;
                        }
                    }
                    // The l loop exited early on a mismatch, so the k loop stops too; k then stays
                    // below smallH and this offset is rejected.
                    if (l < smallW) {
                        break;
                    }
                }
                if (k == smallH) {
                    return new Point(j, i);
                }
            }
        }
        return null;
    }

    public static void clearImage(BufferedImage im) {
        int w = im.getWidth() - 1;
        int h = im.getHeight() - 1;
        for (int i = h; i >= 0; i--) {
            for (int j = w; j >= 0; j--) {
                // 0 is fully transparent black in ARGB.
                im.setRGB(j, i, 0);
            }
        }
    }

    public static BufferedImage getRotatedImage90(BufferedImage im) {
        BufferedImage newsIm = new BufferedImage(im.getHeight(), im.getWidth(), BufferedImage.TYPE_INT_ARGB);

        int sw = newsIm.getWidth();
        int sh = newsIm.getHeight();

        for (int i = 0; i < sh; i++) {
            for (int j = 0; j < sw; j++) {
                // Rotates a quarter turn clockwise: sw is the source height, so the source's
                // bottom-left pixel lands at the result's top-left. Example: a 2 by 3 source gives
                // a 3 by 2 result whose pixel (0,0) is source (0,2).
                newsIm.setRGB(j, i, im.getRGB(i, sw - j - 1));
            }
        }
        return newsIm;
    }

    public static BufferedImage getRotatedImage270(BufferedImage im) {
        BufferedImage newsIm = new BufferedImage(im.getHeight(), im.getWidth(), BufferedImage.TYPE_INT_ARGB);

        int sw = newsIm.getWidth();
        int sh = newsIm.getHeight();

        for (int i = 0; i < sh; i++) {
            for (int j = 0; j < sw; j++) {
                // Rotates a quarter turn counter-clockwise: sh is the source width, so the
                // source's top-right pixel lands at the result's top-left.
                newsIm.setRGB(j, i, im.getRGB(sh - i - 1, j));
            }
        }
        return newsIm;
    }

    public static Image readImage(String aPath) {
        // Type is chosen by the last three characters, ignoring case; a path shorter than 3
        // characters makes substring throw.
        String extension = aPath.substring(aPath.length() - 3, aPath.length());
        if (extension.equalsIgnoreCase("png")) {
            return new ImageIcon(aPath).getImage();
        } else if (extension.equalsIgnoreCase("tga")) {
            try {
                return TargaReader.getImage(aPath);
            } catch (IOException ex) {
                System.out.println("Error reading TGA");
            }
        }

        // Reached for other extensions and after a TGA read error, so callers must handle null.
        return null;
    }
}
