package editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the editor and answers its menus and dialogs as a user does.
 */
public class Gui {

    public static EditorFrame start() {
        for (Window w : Window.getWindows())
            w.dispose();
        return onEdt(() -> {
            EditorFrame f = new EditorFrame();
            f.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            f.setVisible(true);
            return f;
        });
    }

    /** Starts the editor with a project made through File > New project as dir/name.xml. */
    public static EditorFrame newProject(File dir, String name) {
        EditorFrame f = start();
        menu(f, "File", "New project");
        choose(new File(dir, name + ".xml"));
        return f;
    }

    /** Starts the editor and opens the project file through File > Open project. */
    public static EditorFrame openProject(File project) {
        EditorFrame f = start();
        menu(f, "File", "Open project");
        choose(project);
        flush();
        return f;
    }

    /** Bitmap > Add bitmap, with the check boxes of the chooser. */
    public static void addBitmap(EditorFrame f, File image, boolean border, boolean count, boolean font) {
        menu(f, "Bitmap", "Add bitmap");
        JDialog d = dialog();
        run(() -> {
            find(d, JCheckBox.class, b -> b.getText().startsWith("Sprites have")).setSelected(border);
            find(d, JCheckBox.class, b -> b.getText().startsWith("Add count")).setSelected(count);
            find(d, JCheckBox.class, b -> b.getText().startsWith("Is font")).setSelected(font);
        });
        choose(image);
    }

    public static <T> T onEdt(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    error.set(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (error.get() != null)
            throw new RuntimeException(error.get());
        return result.get();
    }

    public static void run(Runnable r) {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    /** Clicks File > New project and so on; the click runs later, as a dialog it opens would block. */
    public static void menu(EditorFrame f, String menu, String item) {
        SwingUtilities.invokeLater(() -> {
            for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
                JMenu m = f.getJMenuBar().getMenu(i);
                if (m.getText().equals(menu))
                    for (int j = 0; j < m.getItemCount(); j++) {
                        JMenuItem it = m.getItem(j);
                        if (it != null && it.getText().equals(item)) {
                            it.doClick();
                            return;
                        }
                    }
            }
            throw new IllegalArgumentException(menu + " > " + item);
        });
    }

    /** Clicks a button later. */
    public static void clickLater(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits for a modal dialog and returns the newest one. */
    public static JDialog dialog() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JDialog d = onEdt(() -> {
                JDialog last = null;
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        last = (JDialog) w;
                return last;
            });
            if (d != null)
                return d;
            sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** Answers the file chooser that is open. */
    public static void choose(File... files) {
        JDialog d = dialog();
        run(() -> {
            JFileChooser c = find(d, JFileChooser.class, x -> true);
            c.setSelectedFiles(files);
            c.approveSelection();
        });
        waitClosed(d);
    }

    /** Clicks the button of the open dialog with the text. */
    public static void button(String text) {
        JDialog d = dialog();
        run(() -> find(d, AbstractButton.class, b -> text.equals(b.getText())).doClick());
        waitClosed(d);
    }

    /** Edits a table cell through its editor: text for a text field, an index for a combo box. */
    public static void edit(JTable t, int row, int col, Object value) {
        run(() -> {
            t.editCellAt(row, col);
            Component c = t.getEditorComponent();
            if (c instanceof JComboBox)
                ((JComboBox<?>) c).setSelectedIndex((Integer) value);
            else
                ((JTextField) c).setText((String) value);
            if (t.isEditing())
                t.getCellEditor().stopCellEditing();
        });
    }

    public static void waitClosed(Window w) {
        waitFor(() -> !onEdt(w::isShowing));
    }

    /** Waits until the AWT events queued so far are handled. */
    public static void flush() {
        run(() -> { });
    }

    public static void waitFor(Callable<Boolean> c) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!c.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out");
                sleep(50);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        flush();
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(Container c, Class<T> cls, Predicate<T> p) {
        for (Component child : c.getComponents()) {
            if (cls.isInstance(child) && p.test((T) child))
                return (T) child;
            if (child instanceof Container) {
                T t = find((Container) child, cls, p);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a sheet of cellW x cellH cells, cols a row, framed by lines in the color at 0,0;
     * each cell holds one block {x, y, width, height, argb}.
     */
    public static File blockSheet(File f, int cellW, int cellH, int cols, int[]... blocks) throws Exception {
        int rows = (blocks.length + cols - 1) / cols;
        BufferedImage im = new BufferedImage(1 + cols * (cellW + 1), 1 + rows * (cellH + 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setColor(java.awt.Color.BLACK);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        for (int i = 0; i < blocks.length; i++) {
            int x = 1 + i % cols * (cellW + 1), y = 1 + i / cols * (cellH + 1);
            g.setComposite(java.awt.AlphaComposite.Clear);
            g.fillRect(x, y, cellW, cellH);
            g.setComposite(java.awt.AlphaComposite.Src);
            g.setColor(new java.awt.Color(blocks[i][4], true));
            g.fillRect(x + blocks[i][0], y + blocks[i][1], blocks[i][2], blocks[i][3]);
        }
        ImageIO.write(im, "png", f);
        return f;
    }

    /** Writes a sheet whose cells hold a block of one of the colors in turn, inset by the given amount. */
    public static File gridSheet(File f, int cellW, int cellH, int cols, int rows, int inset, int... argb) throws Exception {
        int[][] blocks = new int[cols * rows][];
        for (int i = 0; i < blocks.length; i++)
            blocks[i] = new int[] { inset, inset, cellW - 2 * inset, cellH - 2 * inset, argb[i % argb.length] };
        return blockSheet(f, cellW, cellH, cols, blocks);
    }

    /** Writes a single image filled with one color. */
    public static File image(File f, int w, int h, int argb) throws Exception {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                im.setRGB(x, y, argb);
        ImageIO.write(im, "png", f);
        return f;
    }

}
