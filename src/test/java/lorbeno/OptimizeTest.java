/*
 * Packs the project's sprites, either through the Optimize menu items or by calling LorbeNoControl
 * and the strategies directly. It then reads what lands in the export folder: the sheet and its
 * normal map, and the data as DAT, ANM, XML, JS, JSON or FNT. A menu item runs its work off the
 * event thread, so optimize() queues the click and waitDone() waits until no thread whose class
 * name starts with lorbeno.LorbeNoControl is alive. Only then is a file read. Each test starts
 * from the project game made before it, and the exported files are named game plus an extension.
 */
package lorbeno;

import static editor.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import editor.EditorFrame;
import editor.project.Sprite;
import editor.properties.AbstractProperty;
import editor.properties.NumberProperty;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Optimize menu: the packing strategies and the export of the sheet and its data.
 */
public class OptimizeTest {

    @TempDir
    File dir;

    EditorFrame f;

    @BeforeEach
    void project() {
        f = newProject(dir, "game");
    }

    /** Writes a grid sheet of 16x16 cells, each with a block {0, 0, w, h, argb}. */
    File sheet(String name, int[]... blocks) throws Exception {
        // One row of 16 x 16 cells, as many as there are blocks. Each block sits at its cell's
        // corner 0,0, so a cell centred at 8 gives the Offset -8, -8 that the data checks expect.
        return blockSheet(new File(dir, name + dir.getName() + ".png"), 16, 16, blocks.length, blocks);
    }

    List<Sprite> sprites() {
        return f.getProject().getSpriteList();
    }

    void optimize(String item) {
        menu(f, "Optimize", item);
        waitDone();
    }

    /**
     * flush first lets the queued menu click run and start its thread, so the poll cannot pass
     * before that thread exists. Matching by class name prefix also takes in classes nested in
     * LorbeNoControl.
     */
    static void waitDone() {
        flush();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("lorbeno.LorbeNoControl")));
    }

    /**
     * Exports go to dir/export and are named after the project file game.
     */
    File export(String ext) {
        return new File(dir, "export/game" + ext);
    }

    String read(String ext) throws Exception {
        return Files.readString(export(ext).toPath());
    }

    /** Every sprite's pixels stand in the sheet at its final x, y. */
    void assertSheetHoldsSprites() throws Exception {
        BufferedImage png = ImageIO.read(export(".png"));
        for (Sprite s : sprites()) {
            BufferedImage im = (BufferedImage) s.getImage();
            for (int y = 0; y < im.getHeight(); y++)
                for (int x = 0; x < im.getWidth(); x++)
                    assertEquals(im.getRGB(x, y), png.getRGB(s.getFinalImgX() + x, s.getFinalImgY() + y), s.getName());
        }
    }

    @Test
    void bestPlaceWritesTheSheetWithDatAndAnmAndPacksASubImageOnce() throws Exception {
        // A 6 x 4 red block, a 3 x 7 green one and a second 6 x 4 red one with the same pixels as
        // the first.
        addBitmap(f, sheet("dat", new int[] { 0, 0, 6, 4, 0xffff0000 }, new int[] { 0, 0, 3, 7, 0xff00ff00 },
                new int[] { 0, 0, 6, 4, 0xffff0000 }), true, true, false);
        run(() -> {
            List<AbstractProperty> props = new ArrayList<>(sprites().get(0).getProperties());
            // hp is written as 1 byte and mp as 4, as the reads below take them; 70000 needs the
            // 4.
            props.add(new NumberProperty("hp", 1));
            props.add(new NumberProperty("mp", 4));
            f.getProject().reviseSpriteProperties(props);
            sprites().get(1).setProperty("hp", "-2");
            sprites().get(1).setProperty("mp", "70000");
            // One animation with one frame, sprite 1 shown for 5.
            f.getAnimPanel().createAnim();
            f.getAnimPanel().createAnimFrame(sprites().get(1), 5);
        });
        optimize("Best place");

        BufferedImage png = ImageIO.read(export(".png"));
        assertEquals(9, png.getWidth()); // the 3x7 beside the 6x4, the duplicate 6x4 not again
        // 6 + 3 = 9 wide, and as high as the taller block, 7.
        assertEquals(7, png.getHeight());
        assertSheetHoldsSprites();
        // The duplicate shares the first sprite's place.
        assertEquals(sprites().get(0).getFinalImgX(), sprites().get(2).getFinalImgX());
        assertEquals(sprites().get(0).getFinalImgY(), sprites().get(2).getFinalImgY());

        try (DataInputStream in = new DataInputStream(new FileInputStream(export(".dat")))) {
            // The header holds the sheet width, the height and the sprite count 3, each a 2-byte
            // short read big-endian by DataInputStream.
            assertEquals(png.getWidth(), in.readShort());
            assertEquals(png.getHeight(), in.readShort());
            assertEquals(3, in.readShort());
            for (Sprite s : sprites()) {
                assertEquals(s.getFinalImgX(), in.readShort());
                assertEquals(s.getFinalImgY(), in.readShort());
                assertEquals(s.getWidth(), in.readShort());
                assertEquals(s.getHeight(), in.readShort());
                assertEquals(-8, in.readShort()); // Offset, 2 bytes a value
                // The Offset's y value, not checked.
                in.readShort();
                byte hp = in.readByte();
                // Then come hp as one byte and mp as a 4-byte int; -2 * 70000 = -140000 checks
                // both for sprite 1.
                int mp = in.readInt();
                if (s == sprites().get(1))
                    assertEquals(-2 * 70000, hp * mp);
            }
            // Nothing follows the third sprite.
            assertEquals(-1, in.read());
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(export(".anm")))) {
            // Four shorts, the last being the frame's delay 5.
            assertArrayEquals(new short[] { 1, 1, 1, 5 }, new short[] { in.readShort(), in.readShort(), in.readShort(), in.readShort() });
        }
    }

    @Test
    void geneticAlgorithmWritesXmlData() throws Exception {
        // A 5 x 2 block and a 2 x 2 block in two 16 x 16 cells.
        addBitmap(f, sheet("xml", new int[] { 0, 0, 5, 2, 0xffff0000 }, new int[] { 0, 0, 2, 2, 0xff00ff00 }), true, true, false);
        run(() -> f.spriteControlPanel.mExportFormat.setSelectedItem("XML"));
        optimize("Genetic algorithm");

        assertSheetHoldsSprites();
        Sprite s = sprites().get(1);
        String xml = read(".xml");
        assertTrue(xml.contains("textureWidth=\"" + ImageIO.read(export(".png")).getWidth() + "\""));
        // (?s) lets .* run across lines. The Sprite attributes come in the order height, name,
        // width, x, y, and the Offset follows as a child element.
        assertTrue(xml.matches("(?s).*<Sprite height=\"2\" name=\"" + s.getName() + "\" width=\"2\" x=\""
                + s.getFinalImgX() + "\" y=\"" + s.getFinalImgY() + "\">\\s*<Offset name=\"Offset\" x=\"-8\" y=\"-8\"/>.*"), xml);
    }

    @Test
    void bestOfAllWritesJsData() throws Exception {
        // A set of one 1 x 1 sprite, which the Exclude click then leaves out of the data.
        addBitmap(f, sheet("out", new int[] { 0, 0, 1, 1, 0xff0000ff }), true, true, false);
        addBitmap(f, sheet("js", new int[] { 0, 0, 5, 2, 0xffff0000 }, new int[] { 0, 0, 2, 2, 0xff00ff00 }), true, true, false);
        run(() -> {
            find(f.getLeftPanel(), JCheckBox.class, b -> b.getText().startsWith("Exclude")).doClick(); // the first set
            // A name with a dash and a dot, which the JS writes as a quoted key.
            sprites().get(1).setName("hero-1.a");
            f.spriteControlPanel.mExportFormat.setSelectedItem("JS");
            f.getAnimPanel().createAnim();
            f.getAnimPanel().createAnimFrame(sprites().get(1), 9);
        });
        optimize("Best of all");

        assertSheetHoldsSprites();
        Sprite s = sprites().get(2);
        String js = read(".js");
        // the indices are the places in the data, which leaves the excluded set out
        assertTrue(js.contains("gameIndices = {\n\t\"hero-1.a\": 0,\n\t\"" + s.getName() + "\": 1\n};"), js);
        assertTrue(js.contains("\t{x: " + s.getFinalImgX() + ", y: " + s.getFinalImgY() + ", width: 2, height: 2, offsetx: -8, offsety: -8}\t\t// " + s.getName()), js);
        // The frame index is 0, the sprite's place in the data, not its index 1 in the project's
        // list.
        assertTrue(js.contains("gameAnimData = [\n\t// anim_0\n\t[\n\t\t{frame: 0, delay: 9}\n\t]\n];"), js);
    }

    @Test
    void jsonFormatsWriteTexturePackerFrames() throws Exception {
        addBitmap(f, sheet("json", new int[] { 0, 0, 5, 2, 0xffff0000 }, new int[] { 0, 0, 2, 3, 0xff00ff00 }), true, true, false);
        Sprite s = sprites().get(1);
        // The frame line of the second sprite, 2 x 3, with its x and y filled in below.
        String frame = "\t\"frame\": {\"x\":" + "%d,\"y\":%d,\"w\":2,\"h\":3},\n";

        run(() -> f.spriteControlPanel.mExportFormat.setSelectedItem("JSON - Texture Packer"));
        optimize("Best place");
        String json = read(".json");
        assertTrue(json.contains("\t\"filename\": \"" + s.getName() + "\",\n" + String.format(frame, s.getFinalImgX(), s.getFinalImgY())), json);
        // sourceSize is the whole 16 x 16 cell, not the trimmed block.
        assertTrue(json.contains("\"sourceSize\": {\"w\":16,\"h\":16}"), json);

        run(() -> {
            List<AbstractProperty> props = new ArrayList<>(s.getProperties());
            props.add(new NumberProperty("hp", 1));
            f.getProject().reviseSpriteProperties(props);
            s.setProperty("hp", "7");
            f.spriteControlPanel.mExportFormat.setSelectedItem("JSON - TP+Properties");
        });
        optimize("Best place");
        json = read(".json");
        // TP+Properties adds a centred anchor and then each property of the sprite, here hp.
        assertTrue(json.contains("\t\"anchor\": {\"w\":0.50000,\"h\":0.50000},\n\t\"hp\": 7\n}"), json);
    }

    @Test
    void anExcludedSetIsLeftOutOfValidJsonAndOfTheDatCount() throws Exception {
        // Two sets of two sprites each. The first, out, is excluded below, so the data holds only
        // the two sprites of in.
        addBitmap(f, sheet("out", new int[] { 0, 0, 5, 2, 0xffff0000 }, new int[] { 0, 0, 2, 3, 0xff00ff00 }), true, true, false);
        addBitmap(f, sheet("in", new int[] { 0, 0, 4, 4, 0xff0000ff }, new int[] { 0, 0, 3, 3, 0xff00ffff }), true, true, false);
        run(() -> {
            find(f.getLeftPanel(), JCheckBox.class, b -> b.getText().startsWith("Exclude")).doClick(); // the first set
            f.spriteControlPanel.mExportFormat.setSelectedItem("JSON - Texture Packer");
        });
        optimize("Best place");
        JsonReader r = new JsonReader(new StringReader(read(".json")));
        // Strict parsing fails on anything that is not valid JSON, such as a comma left behind by
        // a skipped entry.
        r.setStrictness(Strictness.STRICT);
        JsonArray frames = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("frames");
        assertEquals(2, frames.size());
        for (int i = 0; i < 2; i++)
            assertEquals(sprites().get(2 + i).getName(), frames.get(i).getAsJsonObject().get("filename").getAsString());

        run(() -> f.spriteControlPanel.mExportFormat.setSelectedItem("DAT"));
        optimize("Best place");
        try (DataInputStream in = new DataInputStream(new FileInputStream(export(".dat")))) {
            // Skips the sheet's width and height, two shorts.
            in.readInt();
            assertEquals(2, in.readShort());
        }
        // 6 header bytes, then 12 for each of the two regions: six shorts for x, y, w, h and the
        // two Offset values.
        assertEquals(6 + 2 * 12, export(".dat").length()); // x, y, w, h and the Offset a region
    }

    @Test
    void normalMapAndFontPositionsAreExported() throws Exception {
        // The test expects ship_N.png, beside ship.png, to supply the ship's pixels in the
        // normal-map sheet.
        image(new File(dir, "ship.png"), 4, 3, 0xffff0000);
        image(new File(dir, "ship_N.png"), 4, 3, 0xff0a141e);
        BufferedImage font = new BufferedImage(10, 5, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 5; y++)
                font.setRGB(x, y, x < 5 ? 0xff00ff00 : 0xff0000ff);
        ImageIO.write(font, "png", new File(dir, "font.png"));
        Files.writeString(new File(dir, "font.fnt").toPath(), "<font><chars count=\"2\">"
                + "<char id=\"65\" x=\"0\" y=\"0\" width=\"5\" height=\"5\"/>"
                + "<char id=\"66\" x=\"5\" y=\"0\" width=\"5\" height=\"5\"/></chars></font>");
        // bad.png with one character, added as a font before font.png.
        ImageIO.write(font.getSubimage(0, 0, 5, 5), "png", new File(dir, "bad.png"));
        Files.writeString(new File(dir, "bad.fnt").toPath(), "<font><chars><char id=\"67\" x=\"0\" y=\"0\" width=\"5\" height=\"5\"/></chars></font>");
        addBitmap(f, new File(dir, "ship.png"), false, false, false);
        addBitmap(f, new File(dir, "bad.png"), false, true, true);
        addBitmap(f, new File(dir, "font.png"), false, true, true);
        Files.writeString(new File(dir, "bad.fnt").toPath(), "not a font"); // the next font set is exported all the same
        run(() -> f.spriteControlPanel.mExportNormalMap.doClick());
        optimize("Best place");

        Sprite ship = sprites().get(0);
        BufferedImage normal = ImageIO.read(export("_N.png"));
        // The ship's bottom-right pixel 3,2 in the normal map holds ship_N's color.
        assertEquals(0xff0a141e, normal.getRGB(ship.getFinalImgX() + 3, ship.getFinalImgY() + 2));
        // Sprite 3 is character 66: the ship is 0, bad's one character is 1, and font's two
        // characters are 2 and 3.
        Sprite b = sprites().get(3);
        // font.png has no _N image, and the test expects 0xff8080ff at this character's first
        // pixel.
        assertTrue(normal.getRGB(b.getFinalImgX(), b.getFinalImgY()) == 0xff8080ff);
        String fnt = Files.readString(new File(dir, "export/font.fnt").toPath());
        // The exported font.fnt gives character 66 its place in the packed sheet.
        assertTrue(fnt.contains("id=\"66\" width=\"5\" x=\"" + b.getFinalImgX() + "\" y=\"" + b.getFinalImgY() + "\""), fnt);
    }

    @Test
    void strategiesPlaceEveryRectangleApartAndShowEachStep() throws Exception {
        // A fixed seed gives the same 12 blocks on each run, each 1 to 15 pixels a side.
        Random rnd = new Random(3);
        int[][] cells = new int[12][];
        for (int i = 0; i < cells.length; i++)
            cells[i] = new int[] { 0, 0, 1 + rnd.nextInt(15), 1 + rnd.nextInt(15), 0xff000000 | (i + 1) * 0x140b05 };
        addBitmap(f, sheet("rules", cells), true, false, false);
        LorbeNoControl control = new LorbeNoControl();
        // The control is built without the menu, so the sprite list is set on it by hand before
        // its rectangles are asked for.
        control.sprites = sprites();

        for (OptimizationStrategy strategy : new OptimizationStrategy[] { new StrategyBestPlace(), new StrategyGenetics() }) {
            int[] steps = { 0 };
            // The observer counts the steps and marks each one as redrawn.
            LorbeNo opt = new LorbeNo(strategy, (o, arg) -> {
                steps[0]++;
                ((LorbeNo) o).redrawn = true;
            });
            ArrayList<SpaceRect> rects = control.getRectsForOptimization();
            int area = 0;
            for (SpaceRect r : rects)
                area += r.width * r.height;
            SpaceRect result = opt.runOptimization(rects, OptimizationStrategy.BIGOFFSET);

            List<SpaceRect> full = result.getFull();
            assertEquals(12, full.size());
            // The sheet cannot be smaller than the rectangles' total area.
            assertTrue(result.width * result.height >= area);
            for (SpaceRect a : full) {
                // Each rectangle lies within the sheet, unturned, and meets no other; the free
                // rectangles checked below meet none of them.
                assertTrue(a.x >= 0 && a.y >= 0 && a.x + a.width <= result.width && a.y + a.height <= result.height);
                assertFalse(a.isRotated());
                for (SpaceRect b : full)
                    assertTrue(a == b || !new Rectangle(a.x, a.y, a.width, a.height).intersects(new Rectangle(b.x, b.y, b.width, b.height)));
            }
            for (SpaceRect free : result.getFree())
                for (SpaceRect a : full)
                    assertFalse(new Rectangle(a.x, a.y, a.width, a.height).intersects(new Rectangle(free.x, free.y, free.width, free.height)));
            // Best place reports once per rectangle, 12 times, and genetics once per generation.
            assertEquals(strategy instanceof StrategyGenetics ? StrategyGenetics.GENERATIONS : 12, steps[0]);
            assertEquals(12, opt.getFullRects().size());
        }

        // the canvas paints the packing of the optimization that is set: inside the largest rectangle, its
        // sprite's color but where the white labels of the rectangles fall
        SpaceRect first = java.util.Collections.max(f.getOptimization().getFullRects(), (a, b) -> a.width * a.height - b.width * b.height);
        BufferedImage canvas = onEdt(() -> {
            BufferedImage im = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_ARGB);
            editor.components.SpritePaintPanel p = find(f.getContentPane(), editor.components.SpritePaintPanel.class, x -> true);
            p.setSize(1000, 1000);
            p.paint(im.getGraphics());
            return im;
        });
        int color = ((BufferedImage) f.getProject().getSprite(first.id).getImage()).getRGB(0, 0), colored = 0;
        // Each unit is 8 canvas pixels, and the loops skip a 1-pixel outline, so a 15 x 15
        // rectangle gives 118 x 118 pixels to check.
        for (int x = first.x * 8 + 1; x < (first.x + first.width) * 8 - 1; x++)
            for (int y = first.y * 8 + 1; y < (first.y + first.height) * 8 - 1; y++) {
                assertTrue(canvas.getRGB(x, y) == color || canvas.getRGB(x, y) == 0xffffffff);
                colored += canvas.getRGB(x, y) == color ? 1 : 0;
            }
        // More than half of those pixels must be the sprite's color; the rest are white label
        // pixels.
        assertTrue(colored > (first.width * 8 - 2) * (first.height * 8 - 2) / 2);
    }

    @Test
    void forceRotationsTurnsASpriteWhereItPacksTighterAndTheSheetDrawsItTurned() throws Exception {
        BufferedImage wide = new BufferedImage(10, 2, BufferedImage.TYPE_INT_ARGB);
        // Column 0 of the 10 x 2 image is blue and the rest is red.
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 2; y++)
                wide.setRGB(x, y, x == 0 ? 0xff0000ff : 0xffff0000);
        ImageIO.write(wide, "png", new File(dir, "wide.png"));
        image(new File(dir, "tall.png"), 2, 10, 0xff00ff00);
        addBitmap(f, new File(dir, "tall.png"), false, false, false);
        addBitmap(f, new File(dir, "wide.png"), false, false, false);

        LorbeNoControl control = new LorbeNoControl();
        control.setForceRotations(true);
        control.optimizationStarter(false, new StrategyBestPlace());
        waitDone();

        BufferedImage png = ImageIO.read(export(".png"));
        // The 2 x 10 tall sprite and the turned 10 x 2 stand side by side, 2 + 2 = 4 by 10.
        assertEquals(4, png.getWidth());
        assertEquals(10, png.getHeight());
        Sprite w = sprites().get(1);
        assertEquals(4, w.getSubImage()); // turned
        // The blue first column of wide becomes its top row in the sheet, and red runs down to row
        // 9.
        assertEquals(0xff0000ff, png.getRGB(w.getFinalImgX() + 1, w.getFinalImgY()));
        assertEquals(0xffff0000, png.getRGB(w.getFinalImgX() + 1, w.getFinalImgY() + 9));
    }

    @Test
    void withoutBigOffsetSpritesSharingAnEdgeColumnOverlapIt() throws Exception {
        BufferedImage a = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        BufferedImage b = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++) {
                // a's right column and b's left column are the same blue.
                a.setRGB(x, y, x == 3 ? 0xff0000ff : 0xffff0000);
                b.setRGB(x, y, x == 0 ? 0xff0000ff : 0xff00ff00);
            }
        ImageIO.write(a, "png", new File(dir, "a.png"));
        ImageIO.write(b, "png", new File(dir, "b.png"));
        addBitmap(f, new File(dir, "a.png"), false, false, false);
        addBitmap(f, new File(dir, "b.png"), false, false, false);
        Runnable pack = () -> {
            LorbeNoControl control = new LorbeNoControl();
            // Without the big offset, sprites whose facing edges are equal may share them.
            control.setBigOffset(false);
            control.optimizationStarter(false, new StrategyBestPlace());
            waitDone();
        };
        pack.run();

        // 4 + 4 - 1 = 7: b starts at x 3, on a's last column.
        assertEquals(7, ImageIO.read(export(".png")).getWidth());
        assertEquals(3, sprites().get(1).getFinalImgX());
        assertSheetHoldsSprites();

        // the 3x8 red and the 10x2 below it leave room right of the 3x8 for a 4x3 whose first 3 columns
        // are red too: it overlaps by all 3 columns of the narrower sprite, and not by one more
        f = newProject(dir, "game");
        image(new File(dir, "c.png"), 3, 8, 0xffff0000);
        image(new File(dir, "d.png"), 10, 2, 0xff0000ff);
        BufferedImage e = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics g = e.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 3, 3);
        g.setColor(java.awt.Color.GREEN);
        g.fillRect(3, 0, 1, 3);
        ImageIO.write(e, "png", new File(dir, "e.png"));
        for (String name : new String[] { "c", "d", "e" })
            addBitmap(f, new File(dir, name + ".png"), false, false, false);
        pack.run();

        // e sits at 0,0, and the sheet check passing means the pixels of every sprite, c's
        // included, read back intact.
        assertEquals(0, sprites().get(2).getFinalImgX());
        assertEquals(0, sprites().get(2).getFinalImgY());
        assertSheetHoldsSprites();
    }
}
