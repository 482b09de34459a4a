/*
 * Drives the Sprite menu, the left panel, the canvas with its control and onion panels, and the
 * animation panel of a live editor window, then checks the project model behind them. The
 * @BeforeEach method fills the field f with a fresh project holding one sheet of two sprites. Menu
 * clicks and buttons that open a dialog are queued on the event thread, so each one is followed by
 * dialog(), button() or flush() before anything is read. Other widget work goes through run or
 * onEdt so that it happens on that thread.
 */
package editor.components;

import static editor.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import editor.EditorFrame;
import editor.project.Anim;
import editor.project.Project;
import editor.project.Sprite;
import editor.properties.AbstractProperty;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Sprite menu, the left panel, the canvas with its controls and the animation panel.
 */
public class PanelsTest {

    @TempDir
    File dir;

    EditorFrame f;

    @BeforeEach
    void project() throws Exception {
        f = newProject(dir, "game");
        // Two 8 x 8 cells side by side, each with a 6 x 6 block inset by 1 (red, then green), are
        // added with border and count on. The sheet is 1 + 2 * 9 = 19 by 10 pixels, and its file
        // name carries the temp folder's name, so it differs from test to test.
        addBitmap(f, gridSheet(new File(dir, "a" + dir.getName() + ".png"), 8, 8, 2, 1, 1, 0xffff0000, 0xff00ff00), true, true, false);
    }

    List<Sprite> sprites() {
        return f.getProject().getSpriteList();
    }

    /**
     * Finds a button by the end of its icon's description, such as up.png; any icon met on the way
     * must be an ImageIcon, or the cast fails.
     */
    JButton iconButton(JDialog d, String icon) {
        return find(d, JButton.class, b -> b.getIcon() != null && ((ImageIcon) b.getIcon()).getDescription().endsWith(icon));
    }

    @Test
    void managePropertiesAppliesNamesTypesSizesColorsAndOrderToEverySprite() {
        menu(f, "Sprite", "Manage properties");
        JDialog d = dialog();
        JTable t = find(d, JTable.class, x -> true);
        edit(t, 1, 0, "hp");
        edit(t, 2, 0, "hit");
        edit(t, 3, 0, "tmp");
        edit(t, 2, 1, 1); // Short
        edit(t, 2, 2, 1); // Point
        // Editing the color column of row 2 brings up a second dialog holding a JColorChooser,
        // which dialog() then returns as the newest one.
        run(() -> t.editCellAt(2, 3));
        JDialog colors = dialog();
        run(() -> find(colors, JColorChooser.class, x -> true).setColor(Color.RED));
        // This OK belongs to the color dialog, the newest one showing; the properties dialog d
        // stays open for the steps below.
        button("OK");
        flush();
        assertEquals("Short", ((JLabel) onEdt(() -> t.prepareRenderer(t.getCellRenderer(2, 1), 2, 1))).getText());
        // Moving row 2 up puts hit above hp, so tmp is still at row 3 when it is deleted, and the
        // order becomes row 0, hit, hp.
        run(() -> {
            t.setRowSelectionInterval(2, 2);
            iconButton(d, "up.png").doClick();
            t.setRowSelectionInterval(3, 3);
            iconButton(d, "delete.png").doClick();
        });
        button("OK");

        for (Sprite s : sprites()) {
            List<AbstractProperty> p = s.getProperties();
            assertEquals(3, p.size());
            assertEquals("hit", p.get(1).getName());
            assertEquals(AbstractProperty.PROPERTY_POINT, p.get(1).getClassID());
            assertEquals(2, p.get(1).getDataByteSize());
            assertEquals(Color.RED, p.get(1).getColor());
            assertEquals("hp", p.get(2).getName());
        }
        assertEquals(3, f.getLeftPanel().getPropertiesTableModel().getRowCount());

        // the type of a property the sprites already have
        menu(f, "Sprite", "Manage properties");
        JTable t2 = find(dialog(), JTable.class, x -> true);
        edit(t2, 2, 2, 2); // Rectangle
        button("OK");
        // hp, now a rectangle, reads as four zeros in the sprites that already had it.
        assertEquals("0; 0; 0; 0", sprites().get(1).getProperty("hp"));
    }

    @Test
    void globalScaleRescalesEverySprite() {
        menu(f, "Sprite", "Global scale ...");
        JDialog d = dialog();
        run(() -> {
            // The first text field found takes the x scale 2; the second is found as the one whose
            // text is not 2, and takes 3.
            find(d, JTextField.class, x -> true).setText("2");
            find(d, JTextField.class, x -> !x.getText().equals("2")).setText("3");
        });
        button("OK");
        flush();
        assertEquals(2f, f.getProject().getScaleX());
        for (Sprite s : sprites()) {
            // The 8 x 8 cell scaled by 2 and 3 gives 16 by 24, so the asset size follows the cell
            // and not the 6 x 6 block.
            assertEquals(16, s.getAssetImageWidth());
            assertEquals(24, s.getAssetImageHeight());
        }
    }

    @Test
    void leftPanelBrowsesSetsAndSpritesAndEditsTheirValues() throws Exception {
        // A second sheet of three 8 x 8 cells, 1 + 3 * 9 = 28 by 10 pixels, each cell with a blue
        // 6 x 6 block.
        addBitmap(f, gridSheet(new File(dir, "b.png"), 8, 8, 3, 1, 1, 0xff0000ff), true, true, false);
        LeftPanel left = f.getLeftPanel();
        Project p = f.getProject();
        run(() -> left.spriteSets.setSelectedIndex(1));
        assertEquals(3, left.sprites.getModel().getSize());
        // The limit box starts on, since set 1 alone showed 3; one click lists the sprites of both
        // sets, 2 + 3 = 5.
        run(() -> left.mLimitToSpriteSheet.doClick());
        assertEquals(5, left.sprites.getModel().getSize());
        JLabel set = (JLabel) onEdt(() -> left.spriteSets.getRenderer().getListCellRendererComponent(new JList<>(), p.getSpriteSets().get(1), 1, false, false));
        assertEquals(150, set.getIcon().getIconWidth()); // the 28 x 10 sheet fits the 150 x 150 box

        // Index 3 of the full list is the second sprite of b, which count numbers from 000, hence
        // the name b_001.
        run(() -> left.sprites.setSelectedIndex(3));
        Sprite s = sprites().get(3);
        assertSame(s, p.getCurrentSprite());
        assertEquals("b_001", left.mSpriteName.getText());
        run(() -> {
            left.mSpriteName.setText("boss");
            left.mSpriteName.postActionEvent();
        });
        assertEquals("boss", s.getName());
        edit(left.properties, 0, 1, "1; 2");
        assertEquals("1; 2", s.getProperty("Offset"));
        run(() -> left.mExcludeSheetFromExport.doClick());
        assertTrue(p.getSpriteSets().get(1).mExcludeFromExport);

        run(() -> {
            left.mScalePanel.mX.setText("2");
            left.mScalePanel.mY.setText("0.5");
            left.mScalePanel.mScale.doClick();
        });
        assertEquals(0.5f, s.getScaleY());
        assertEquals(16, s.getAssetImageWidth());
    }

    @Test
    void canvasMovesOffsetAndPropertyHandlesPansZoomsAndSetsOnionOptions() throws Exception {
        SpritePaintPanel canvas = find(f.getContentPane(), SpritePaintPanel.class, x -> true);
        Sprite s = sprites().get(0);
        run(() -> {
            // Keeps Offset as property 0 and adds the point hit and the rectangle box. The drags
            // below show that box's four values are two corners, x1; y1; x2; y2.
            s.reviseSpriteProperties(List.of(s.getProperties().get(0), new editor.properties.PointProperty("hit", 1),
                    new editor.properties.RectangleProperty("box", 1)));
            s.setProperty("box", "-10; -10; -6; -6");
        });
        // image 6x6 at offset -3,-3 from the centre 40,40, zoom 8: pixels 296..343
        drag(canvas, 300, 300, 316, 308);
        // 16 and 8 pixels at zoom 8 are 2 and 1 units, so the offset -3; -3 becomes -1; -2.
        assertEquals("-1; -2", s.getProperty("Offset"));
        drag(canvas, 322, 322, 346, 330); // the handle of "hit" at 0,0
        // 322 / 8 = 40 is the centre, where hit's handle sits; the drag of 24 and 8 pixels moves
        // hit by 3 and 1.
        assertEquals("3; 1", s.getProperty("hit"));
        drag(canvas, 274, 274, 290, 298); // the corner -6,-6 resizes
        // 274 / 8 = 34 = 40 - 6 hits the corner -6, -6, and the drag of 16 and 24 pixels moves
        // only that corner, by 2 and 3.
        assertEquals("-10; -10; -4; -3", s.getProperty("box"));
        drag(canvas, 242, 258, 258, 266); // the edge at -10,-8 moves
        // Grabbing the edge moves the whole box by 16 / 8 = 2 and 8 / 8 = 1: -10 + 2, -10 + 1, -4
        // + 2, -3 + 1.
        assertEquals("-8; -9; -2; -2", s.getProperty("box"));

        SpritePaintControlsPanel controls = f.spriteControlPanel;
        run(() -> {
            find(controls, JButton.class, x -> true).doClick(); // up
            find(controls, JSlider.class, x -> true).setValue(4);
        });
        assertEquals(35, canvas.getCenterY());
        assertEquals(4, canvas.getMagnitude());

        OnionPanel onion = find(f.getContentPane(), OnionPanel.class, x -> true);
        run(() -> {
            find(onion, JCheckBox.class, b -> b.getText().equals("Lock Image")).doClick();
            find(onion, JCheckBox.class, b -> b.getText().equals("Display BG Color")).doClick();
            find(onion, JCheckBox.class, b -> b.getText().equals("Show grid")).doClick();
        });
        // Lock Image holds the current sprite's image; Show grid started on, so the click turns it
        // off.
        assertSame(s.getImage(), canvas.lockedImage);
        assertTrue(canvas.displayBG);
        assertFalse(canvas.mShowGrid);

        // Lock Image while no sprite is current, then a sprite becomes current
        menu(f, "File", "New project");
        // The new project has no sprite. The lock box is turned on and off again with none
        // current, and run would throw if either click failed.
        choose(new File(dir, "empty.xml"));
        JCheckBox lock = find(onion, JCheckBox.class, b -> b.getText().equals("Lock Image"));
        run(() -> {
            lock.doClick();
            lock.doClick();
        });
        addBitmap(f, gridSheet(new File(dir, "c.png"), 8, 8, 1, 1, 1, 0xffff0000), true, false, false);
        BufferedImage shown = onEdt(() -> {
            BufferedImage im = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
            // Paints into a 400 x 400 image. The test expects the canvas to keep the centre 40, 35
            // and the zoom 4 from before the new project, so 40 * 4 = 160 and 35 * 4 = 140.
            canvas.paint(im.getGraphics());
            return im;
        });
        assertEquals(0xffff0000, shown.getRGB(40 * 4, 35 * 4)); // the 6 x 6 sprite around the centre
    }

    /**
     * Sends press, drag and release, in canvas pixels, straight to the panel on the event thread.
     * The release carries no button mask since the button is up, and a single drag event covers
     * the whole way.
     */
    void drag(SpritePaintPanel c, int x1, int y1, int x2, int y2) {
        run(() -> {
            long t = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    void exportSettingsGoToTheEditorAndIntoTheProjectFile() throws Exception {
        SpritePaintControlsPanel c = f.spriteControlPanel;
        run(() -> {
            // The asserts after a single click show each check box starts off; padding is read
            // when its field fires its action.
            c.littleEndian.doClick();
            c.potAlign.doClick();
            c.spriteBorder.doClick();
            c.mExportNormalMap.doClick();
            c.padding.setText("4");
            c.padding.postActionEvent();
            c.mExportFormat.setSelectedItem("XML");
        });
        assertTrue(f.getLittleEndian() && f.isPotAlign() && f.isSpriteBorder() && f.getExportNormalMap());
        assertEquals(4, f.getPadding());
        assertEquals("XML", f.getExportFormat());

        menu(f, "File", "Save project");
        choose(new File(dir, "settings.xml"));
        String xml = Files.readString(new File(dir, "settings.xml").toPath());
        for (String a : new String[] { "littleEndian=\"true\"", "POTTexture=\"true\"", "padding=\"4\"",
                "spriteBorder=\"true\"", "ExportFormat=\"XML\"", "ExportNormalMap=\"true\"" })
            assertTrue(xml.contains(a), a);
    }

    @Test
    void animationsGetFramesSpritesAndDelays() {
        AnimPanel a = f.getAnimPanel();
        List<JButton> b = new java.util.ArrayList<>();
        // find stops at the first match, but this predicate adds each button and then answers
        // false. So the search walks the whole panel, and b collects every Add and Del in tree
        // order.
        find(a, JButton.class, x -> x.getText().matches("Add|Del") && !b.add(x)); // animation Add, Del, frame Add, Del
        run(() -> {
            b.get(0).doClick(); // add animation
            b.get(2).doClick(); // add frame
            b.get(2).doClick();
        });
        edit(a.animTable, 0, 0, 1);
        edit(a.animTable, 0, 1, "7");
        run(() -> {
            a.animTable.setRowSelectionInterval(1, 1);
            b.get(3).doClick(); // delete frame
        });
        Anim anim = a.getAnims().get(0);
        assertEquals(1, anim.size());
        assertSame(sprites().get(1), anim.getFrameIdxAt(0));
        assertEquals(7, anim.getDelayAt(0));
        JLabel cell = (JLabel) onEdt(() -> a.animTable.prepareRenderer(a.animTable.getCellRenderer(0, 0), 0, 0));
        assertSame(sprites().get(1).getIcon(), cell.getIcon());

        // +Anim: one animation of the selected sprites
        LeftPanel left = f.getLeftPanel();
        run(() -> left.sprites.setSelectionInterval(0, 1));
        clickLater(left.mAddAnimButton);
        JDialog d = dialog();
        run(() -> find(d, JTextField.class, x -> true).setText("3"));
        button("OK");
        flush();
        assertEquals(2, a.getAnims().size());
        Anim made = a.getAnims().get(1);
        assertEquals(2, made.size());
        assertEquals(3, made.getDelayAt(1));

        // Cancel makes no animation, and no error
        List<Throwable> errors = new java.util.ArrayList<>();
        // An exception from the Cancel path on the event thread lands in this list; the handler is
        // reset right after, so it does not outlast the test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        clickLater(left.mAddAnimButton);
        button("Cancel");
        flush();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), errors);
        assertEquals(2, a.getAnims().size());

        run(() -> {
            a.animList.setSelectedIndex(0);
            b.get(1).doClick(); // delete animation
        });
        assertEquals(List.of(made), a.getAnims());
    }
}
