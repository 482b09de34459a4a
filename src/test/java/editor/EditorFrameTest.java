/*
 * Drives the running editor through its menus and checks the results on the project, the panels
 * and the files written into a fresh temporary folder for each test. Project files are written by
 * hand in the XML form and in the older line-based .prj form, next to sprite sheets made by
 * gridSheet, and saved projects are read back. The exit test runs the editor in a child JVM, and
 * the bitmap manager test captures standard output.
 */
package editor;

import static editor.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import editor.components.AnimPanel;
import editor.components.LeftPanel;
import editor.components.OnionPanel;
import editor.components.ScalePanel;
import editor.components.SpritePaintControlsPanel;
import editor.components.SpritePaintPanel;
import editor.project.Anim;
import editor.project.Project;
import editor.project.Sprite;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the File menu, the start and Bitmap > Open bitmap manager.
 */
public class EditorFrameTest {

    /**
     * JUnit creates a new empty directory for each test; read and write resolve names inside it.
     */
    @TempDir
    File dir;

    @Test
    void startShowsTheEditorWithAnEmptyProjectInTheWorkingFolder() {
        // Disposing windows left by earlier tests makes an older static frame stop showing, so the
        // wait below passes only once main has built and shown a new frame.
        for (java.awt.Window w : java.awt.Window.getWindows())
            w.dispose();
        EditorFrame.main(new String[0]);
        waitFor(() -> EditorFrame.getEditorFrame() != null && EditorFrame.getEditorFrame().isShowing());
        EditorFrame f = EditorFrame.getEditorFrame();

        String menus = "";
        for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++)
            menus += f.getJMenuBar().getMenu(i).getText() + " ";
        // The four top-level menus must appear in this order, each followed by one space in the
        // joined string.
        assertEquals("File Bitmap Sprite Optimize ", menus);
        for (Class<?> c : new Class<?>[] { LeftPanel.class, SpritePaintPanel.class, SpritePaintControlsPanel.class,
                OnionPanel.class, AnimPanel.class })
            assertNotNull(find(f.getContentPane(), c, x -> true), c.getSimpleName());
        Project p = f.getProject();
        // The constructor names the project from the resource text
        // dialog.project.defaultname.text, expected here to be Untitled, and places it in the
        // working directory.
        assertEquals("Untitled", p.getName());
        assertEquals(new File("").getAbsolutePath(), p.getProjectPath());
        assertTrue(p.getSpriteSets().isEmpty());
        // Disposes the frame so it is not left showing for later tests.
        run(f::dispose);
    }

    @Test
    void newProjectIsNamedAfterTheChosenFileAndWritten() throws Exception {
        EditorFrame f = newProject(dir, "game");

        assertEquals("game", f.getProject().getName());
        // The name and the written game.xml both follow the name given to newProject, and the
        // project folder is the temporary directory.
        assertEquals(dir.getPath(), f.getProject().getProjectPath());
        assertTrue(read("game.xml").contains("<Project"));
    }

    @Test
    void openProjectLoadsSetsSpritesPropertiesScalesSettingsAndAnimations() throws Exception {
        gridSheet(new File(dir, "hand.png"), 8, 8, 2, 1, 1, 0xffff0000, 0xff00ff00);
        // Every export attribute differs from the editor's defaults, so the control checks below
        // show that each one was loaded; hero has scale 2.0, so its image width and its numeric
        // property are both doubled.
        write("hand.xml", "<Project name=\"hand\" xscale=\"1.0\" yscale=\"1.0\" littleEndian=\"true\" POTTexture=\"true\""
                + " padding=\"2\" spriteBorder=\"true\" ExportFormat=\"JS\" ExportNormalMap=\"true\">"
                + "<SpriteSet name=\"hand.png\" border=\"true\" font=\"false\" excludeFromExport=\"true\">"
                + "<Sprite name=\"hero\" xscale=\"2.0\" yscale=\"2.0\"><Point name=\"Offset\" bytesize=\"2\">-3; -3</Point>"
                + "<Number name=\"hp\" bytesize=\"1\" color=\"-65536\">7</Number></Sprite>"
                + "<Sprite name=\"enemy\" xscale=\"1.0\" yscale=\"1.0\"><Point name=\"Offset\" bytesize=\"2\">-3; -3</Point>"
                + "<Number name=\"hp\" bytesize=\"1\">9</Number></Sprite></SpriteSet>"
                + "<Animation><AnimationFrame name=\"enemy\" delay=\"5\"/><AnimationFrame name=\"hero\" delay=\"6\"/></Animation>"
                + "</Project>");
        EditorFrame f = openProject(new File(dir, "hand.xml"));

        Project p = f.getProject();
        List<Sprite> sprites = p.getSpriteList();
        assertEquals(2, sprites.size());
        Sprite hero = sprites.get(0);
        assertEquals("hero", hero.getName());
        assertEquals(16, hero.getAssetImageWidth()); // 8 px cell, scaled twice
        assertEquals("14", hero.getProperty("hp")); // 7 scaled twice
        assertEquals(Color.RED, hero.getProperties().get(1).getColor());
        assertEquals("9", sprites.get(1).getProperty("hp"));
        assertTrue(p.getSpriteSets().get(0).mExcludeFromExport);

        SpritePaintControlsPanel c = f.spriteControlPanel;
        assertTrue(c.littleEndian.isSelected() && c.potAlign.isSelected() && c.spriteBorder.isSelected()
                && c.mExportNormalMap.isSelected());
        assertEquals("2", c.padding.getText());
        assertEquals("JS", c.mExportFormat.getSelectedItem());

        List<Anim> anims = f.getAnimPanel().getAnims();
        assertEquals(1, anims.size());
        // A frame names its sprite, and the loaded frame must be the very object in the sprite
        // list, here enemy, the second sprite.
        assertSame(sprites.get(1), anims.get(0).getFrameIdxAt(0));
        assertEquals(6, anims.get(0).getDelayAt(1));
    }

    @Test
    void newAndOpenProjectShowExactlyThatProjectsAnimations() throws Exception {
        gridSheet(new File(dir, "two.png"), 8, 8, 2, 1, 1, 0xffff0000, 0xff00ff00);
        write("two.xml", "<Project name=\"two\"><SpriteSet name=\"two.png\" border=\"true\" font=\"false\">"
                + "<Sprite name=\"a\"><Point name=\"Offset\" bytesize=\"2\">0; 0</Point></Sprite>"
                + "<Sprite name=\"b\"><Point name=\"Offset\" bytesize=\"2\">0; 0</Point></Sprite></SpriteSet>"
                + "<Animation><AnimationFrame name=\"a\" delay=\"1\"/></Animation>"
                + "<Animation><AnimationFrame name=\"b\" delay=\"2\"/></Animation></Project>");
        EditorFrame f = openProject(new File(dir, "two.xml"));
        JList<?> list = find(f.getAnimPanel(), JList.class, x -> true);
        // Selecting the second animation before reopening sets up the selection that reloading
        // must clear.
        run(() -> list.setSelectedIndex(1));

        menu(f, "File", "Open project");
        choose(new File(dir, "two.xml"));
        flush();
        List<Anim> anims = f.getAnimPanel().getAnims();
        assertEquals(2, anims.size());
        assertEquals(2, list.getModel().getSize());
        JTable table = find(f.getAnimPanel(), JTable.class, x -> true);
        assertEquals(0, onEdt(table::getRowCount)); // no stale selection
        assertEquals("b", anims.get(1).getFrameIdxAt(0).getName());
        LeftPanel left = f.getLeftPanel();
        JList<?> sprites = find(left, JList.class, x -> true);
        JComboBox<?> frames = (JComboBox<?>) ((DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor())
                .getComponent();
        assertEquals(2, sprites.getModel().getSize());
        assertEquals(3, frames.getItemCount()); // a, b and the loop

        // Starting a new project must empty every list, combo box, table and text field the
        // previous project filled, in both the left panel and the animation panel.
        menu(f, "File", "New project");
        choose(new File(dir, "fresh.xml"));
        flush();
        assertEquals(0, list.getModel().getSize());
        assertFalse(read("fresh.xml").contains("Animation"));
        assertEquals(0, find(left, JComboBox.class, x -> true).getItemCount());
        assertEquals(0, sprites.getModel().getSize());
        assertEquals(0, find(left, JTable.class, x -> true).getRowCount());
        assertEquals("", find(left, JTextField.class, x -> true).getText());
        assertEquals("", find(left, JTextField.class, x -> x.getParent() instanceof ScalePanel).getText());
        assertEquals(1, frames.getItemCount()); // only the loop
    }

    @Test
    void openLegacyProjectLoadsSpriteSetsAndProperties() throws Exception {
        gridSheet(new File(dir, "old.png"), 8, 8, 2, 1, 1, 0xffff0000, 0xff00ff00);
        // A legacy project in the line-based text form; the asserts expect sprite names built from
        // the bitmap name and index, such as old_1, and a byte size per property taken from the
        // file.
        write("old.prj", "LorbeNo2\nproject\nfile\n1\n// set\n2\nold.png\n"
                + "// sprite 0\n2\nOffset\n1\n1\n-3; -3\nnull\nhp\n0\n0\n7\n-65536\n"
                + "// sprite 1\n2\nOffset\n1\n1\n-2; -2\nnull\nhp\n0\n2\n9\nnull\n//\n");
        EditorFrame f = openProject(new File(dir, "old.prj"));

        List<Sprite> sprites = f.getProject().getSpriteList();
        assertEquals(2, sprites.size());
        assertEquals("old_1", sprites.get(1).getName());
        assertEquals("7", sprites.get(0).getProperty("hp"));
        assertEquals(1, sprites.get(0).getProperties().get(1).getDataByteSize());
        assertEquals(4, sprites.get(1).getProperties().get(1).getDataByteSize());
        assertEquals("-2; -2", sprites.get(1).getProperty("Offset"));
        assertEquals(new File(dir, "old").getPath(), sprites.get(1).path); // where Normal Map finds old_N.png
    }

    @Test
    void saveProjectAsksWhereAndOpensAgainTheSame() throws Exception {
        EditorFrame f = newProject(dir, "game");
        addBitmap(f, gridSheet(new File(dir, "save.png"), 8, 8, 2, 1, 1, 0xffff0000, 0xff00ff00), true, true, false);
        run(() -> {
            Sprite s = f.getProject().getSpriteList().get(1);
            s.setScale(2f, 3f);
            f.getProject().getSpriteList().get(0).setProperty("Offset", "-1; -2");
            f.setPadding(3);
            f.getAnimPanel().createAnim();
            f.getAnimPanel().createAnimFrame(s, 4);
            f.getAnimPanel().createAnimFrame(null, 2); // its sprite not picked yet
        });
        menu(f, "File", "Save project");
        // A file in a folder that does not exist must fail with an error dialog, after which
        // saving to a valid path still works.
        choose(new File(dir, "missing/saved.xml"));
        JOptionPane error = find(dialog(), JOptionPane.class, x -> true);
        assertTrue(error.getMessage().toString().startsWith("ERROR when saving"), error.getMessage().toString());
        button("OK");
        menu(f, "File", "Save project");
        choose(new File(dir, "saved.xml"));
        // The second sprite cut from save.png is written as save_001.
        assertTrue(read("saved.xml").contains("save_001"));

        // Reopening checks that the scale, a changed property, the padding and both frames,
        // including one with no sprite, survive the round trip.
        EditorFrame g = openProject(new File(dir, "saved.xml"));
        Sprite s = g.getProject().getSpriteList().get(1);
        assertEquals("save_001", s.getName());
        assertEquals(3f, s.getScaleY());
        assertEquals("-1; -2", g.getProject().getSpriteList().get(0).getProperty("Offset"));
        assertEquals("3", g.spriteControlPanel.padding.getText());
        // assertSame: the frame is linked to the sprite object in the reloaded list, not to a
        // copy.
        assertSame(s, g.getAnimPanel().getAnims().get(0).getFrameIdxAt(0));
        assertNull(g.getAnimPanel().getAnims().get(0).getFrameIdxAt(1));
        assertEquals(2, g.getAnimPanel().getAnims().get(0).getDelayAt(1));
    }

    /**
     * File > Exit is tried in a separate JVM so closing the editor cannot end the test runner. The
     * child's output is discarded, and status 0 within 60 seconds means it ended before Exit could
     * call System.exit(3).
     */
    @Test
    void exitClosesTheEditor() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Exit.class.getName()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    /** Starts the editor and clicks File > Exit; exits with 3 if the editor stays open. */
    public static class Exit {
        /**
         * The 20 second sleep gives the editor time to end the process; reaching System.exit(3)
         * means it was still running.
         */
        public static void main(String[] args) throws Exception {
            EditorFrame.main(args);
            waitFor(() -> EditorFrame.getEditorFrame() != null && EditorFrame.getEditorFrame().isShowing());
            menu(EditorFrame.getEditorFrame(), "File", "Exit");
            Thread.sleep(20000);
            System.exit(3);
        }
    }

    @Test
    void openBitmapManagerOnlyLogs() {
        EditorFrame f = newProject(dir, "game");
        // System.out is swapped for a buffer and put back in finally, so a failing menu call still
        // restores it for other tests.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            menu(f, "Bitmap", "Open bitmap manager");
            flush();
        } finally {
            System.setOut(out);
        }
        assertEquals("Open bitmap manager...", log.toString().trim());
        // Exactly one showing window means the menu item opened no dialog or extra frame.
        assertEquals(1, java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing).count());
    }

    /**
     * Files.readString and Files.writeString use UTF-8; names are relative to the temporary
     * folder.
     */
    String read(String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    void write(String name, String text) throws Exception {
        Files.writeString(new File(dir, name).toPath(), text);
    }
}
