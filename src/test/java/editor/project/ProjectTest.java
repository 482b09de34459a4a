/*
 * Imports bitmaps into a fresh project through Bitmap > Add bitmap and checks how each import is
 * cut into sprites, named, numbered and trimmed, and how it gets its Offset. Further tests check
 * how a second import of a sheet already in the project is settled by its Replace, Add or Cancel
 * dialog, and how property values are parsed, checked and scaled. Each test makes its own project
 * in the temp folder and reads the project's live lists.
 */
package editor.project;

import static editor.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import editor.EditorFrame;
import editor.properties.NumberProperty;
import editor.properties.PointProperty;
import editor.properties.RectangleProperty;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bitmap > Add bitmap and the rules of cutting sprites, their properties and scales.
 */
public class ProjectTest {

    @TempDir
    File dir;

    @Test
    void addBitmapCutsAGridSheetAndNumbersTheSprites() throws Exception {
        EditorFrame f = newProject(dir, "game");
        // Three columns and two rows of 8 x 8 cells, each with a 4 x 4 block inset by 2, give six
        // sprites.
        addBitmap(f, gridSheet(new File(dir, "sheet.png"), 8, 8, 3, 2, 2, 0xffff0000), true, true, false);

        SpriteSet set = f.getProject().getSpriteSets().get(0);
        assertEquals("sheet.png", set.getName());
        List<Sprite> sprites = set.getSpriteList();
        assertEquals(6, sprites.size());
        assertEquals("sheet_005", sprites.get(5).getName());
        assertEquals(5, sprites.get(5).getId());
        assertEquals(4, sprites.get(5).getWidth());
        // The block starts 2 pixels in from a cell centred at 4, so its offset is 2 - 4 = -2 each
        // way.
        assertEquals("-2; -2", sprites.get(5).getProperty("Offset"));
        assertSame(sprites.get(0), f.getProject().getCurrentSprite());
    }

    @Test
    void addBitmapWithoutBorderTakesTheWholeTgaImage() throws Exception {
        EditorFrame f = newProject(dir, "game");
        // Two blue pixels at 1,2 and 3,5. Without a border the whole image is one sprite, trimmed
        // to the box 1..3 by 2..5, which is 3 by 4.
        BufferedImage im = new BufferedImage(5, 7, BufferedImage.TYPE_INT_ARGB);
        im.setRGB(1, 2, 0xff0000ff);
        im.setRGB(3, 5, 0xff0000ff);
        ImageIO.write(im, "tga", new File(dir, "ship.tga"));
        addBitmap(f, new File(dir, "ship.tga"), false, false, false);

        List<Sprite> sprites = f.getProject().getSpriteList();
        assertEquals(1, sprites.size());
        Sprite s = sprites.get(0);
        assertEquals("ship", s.getName());
        assertEquals(3, s.getWidth());
        assertEquals(4, s.getHeight());
        // The pixel 3,5 lands at 3 - 1, 5 - 2 in the trimmed image.
        assertEquals(0xff0000ff, ((BufferedImage) s.getImage()).getRGB(2, 3));
        assertEquals("-1; -1", s.getProperty("Offset")); // trimmed at 1,2 of a 5x7 image centred at 2,3
    }

    @Test
    void addBitmapAsFontCutsTheCharactersOfTheFnt() throws Exception {
        EditorFrame f = newProject(dir, "game");
        // Red in columns 0..7 and green in 10..17; the font.fnt written beside the image cuts each
        // character out by its x, y, width and height.
        BufferedImage im = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 8; x++) {
                im.setRGB(x, y, 0xffff0000);
                im.setRGB(x + 10, y, 0xff00ff00);
            }
        ImageIO.write(im, "png", new File(dir, "font.png"));
        Files.writeString(new File(dir, "font.fnt").toPath(), "<?xml version=\"1.0\"?><font><chars count=\"2\">"
                + "<char id=\"65\" x=\"0\" y=\"0\" width=\"8\" height=\"10\"/>"
                + "<char id=\"66\" x=\"10\" y=\"0\" width=\"8\" height=\"10\"/></chars></font>");
        addBitmap(f, new File(dir, "font.png"), false, true, true);

        SpriteSet set = f.getProject().getSpriteSets().get(0);
        assertTrue(set.mFont);
        assertEquals(2, set.getSpriteList().size());
        Sprite b = set.getSprite(1);
        // fontID keeps the id of the char element, 66 for the one at x 10.
        assertEquals(66, b.fontID);
        assertEquals("font_001", b.getName());
        assertEquals(0xff00ff00, ((BufferedImage) b.getImage()).getRGB(0, 0));
        assertEquals(8, b.getWidth());
    }

    @Test
    void aSheetAlreadyInTheProjectAsksReplaceAddOrCancel() throws Exception {
        EditorFrame f = newProject(dir, "game");
        File sheet = gridSheet(new File(dir, "twice.png"), 8, 8, 2, 1, 1, 0xffff0000, 0xff00ff00);
        addBitmap(f, sheet, true, false, false);
        // The project's live list, so it shows the sets that later imports and Replace leave.
        List<SpriteSet> sets = f.getProject().getSpriteSets();

        // The same file again brings up a dialog. Add keeps both sets, and the ids of the set at
        // index 1 start at 1 << 16 = 65536.
        addBitmap(f, sheet, true, false, false);
        button("Add");
        flush();
        assertEquals(2, sets.size());
        assertEquals(1 << 16, sets.get(1).getSprite(0).getId());

        SpriteSet first = sets.get(0);
        // Without the border the whole sheet becomes one sprite; Replace swaps set 0 for a new set
        // while the count stays 2.
        addBitmap(f, sheet, false, false, false);
        button("Replace");
        flush();
        assertEquals(2, sets.size());
        assertNotSame(first, sets.get(0));
        assertEquals(1, sets.get(0).getSpriteList().size());

        addBitmap(f, sheet, true, false, false);
        button("Cancel");
        flush();
        assertEquals(2, sets.size());
    }

    @Test
    void propertiesParseTheirValuesAndScaleWithSpriteAndProject() throws Exception {
        EditorFrame f = newProject(dir, "game");
        addBitmap(f, gridSheet(new File(dir, "props.png"), 8, 8, 1, 1, 0, 0xffff0000), true, false, false);
        Sprite s = f.getProject().getSpriteList().get(0);
        run(() -> {
            s.reviseSpriteProperties(List.of(new PointProperty("Offset", 2), new RectangleProperty("box", 1), new NumberProperty("hp", 1)));
            // The spaces around the values are dropped, and the value reads back as 1; 2; 3; -4.
            s.setProperty("box", " 1;2 ; 3; -4");
        });
        assertEquals("1; 2; 3; -4", s.getProperty("box"));
        // A rectangle takes four values and a number takes one; a wrong count or a blank throws.
        assertThrows(UnsupportedOperationException.class, () -> s.getProperties().get(1).setValue("1; 2"));
        assertThrows(UnsupportedOperationException.class, () -> s.getProperties().get(2).setValue(" "));

        run(() -> {
            f.getProject().setScaleX(1.5f);
            s.setScale(2f, 1f);
        });
        assertEquals("3; 2; 9; -4", s.getProperty("box")); // x values scaled 3 times, rounded away from 0
        // The x factor is 1.5 * 2 = 3, so the 8 pixel wide sprite becomes 24.
        assertEquals(24, s.getAssetImageWidth());
        assertEquals(24, s.getWidth());
        // setProperty takes a scaled value: 6 and 9 in x are divided by 3 into the stored 2 and 3,
        // which getValueAsString shows.
        run(() -> s.setProperty("box", "6; 2; 9; -4"));
        assertEquals("2; 2; 3; -4", s.getProperties().get(1).getValueAsString());
        run(() -> s.setPropertyScaled("hp", 6));
        assertEquals("6", s.getProperty("hp"));
    }

}
