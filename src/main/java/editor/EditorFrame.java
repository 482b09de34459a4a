/*
 * Builds the editor's main window. The constructor makes an empty project in the working folder,
 * then builds the menu bar and the panels, and records itself as the static instance that
 * getEditorFrame returns. The project, the export settings and the running optimization are held
 * here. The actions and panels, which receive this frame when they are built, read them from it.
 * setProject and fireSpriteSetChanged pass changes to the three registered panels through
 * ProjectChangeListener. setOptimization switches the paint panel between drawing sprites and
 * drawing the optimization. main starts everything on the Swing event thread.
 */
package editor;

import editor.actions.AddBitmapAction;
import editor.actions.ExitAppAction;
import editor.actions.ManageSpriteProperties;
import editor.actions.NewProjectAction;
import editor.actions.OpenBitmapManagerAction;
import editor.actions.OpenProjectAction;
import editor.actions.OptimizeAction;
import editor.actions.ProjectScaleAction;
import editor.actions.SaveProjectAction;
import editor.components.AnimPanel;
import editor.components.LeftPanel;
import editor.components.OnionPanel;
import editor.components.SpritePaintControlsPanel;
import editor.components.SpritePaintPanel;
import editor.events.ProjectChangeListener;
import editor.events.ProjectChangedEvent;
import editor.project.Project;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lorbeno.LorbeNo;

/**
 * The main window of the editor. It holds the current project, the export settings
 * and the optimization that is running.
 */
public class EditorFrame extends JFrame {

    /** The one instance of the editor */
    private static EditorFrame editorFrame;

    /** The current project */
    private Project project;

    /**
     * Panels told of project changes, in the order createPanels adds them; the sprite controls
     * panel is not one of them.
     */
    private final ArrayList<ProjectChangeListener> listeners = new ArrayList<ProjectChangeListener>();

    private LeftPanel leftPanel;
    private AnimPanel animPanel;
    private SpritePaintPanel spritePaintPanel;
    /**
     * Public and read directly, for example by the tests to check the loaded export settings.
     */
    public SpritePaintControlsPanel spriteControlPanel;

    /** The optimization running, null when none */
    private volatile LorbeNo optimization;

    // export settings
    private boolean littleEndian = false;
    /**
     * Together with littleEndian above, the defaults are big-endian output, no power-of-two
     * alignment, no padding, no sprite border, the DAT format and no normal map.
     */
    private boolean potAlign = false;
    private int padding = 0;
    private boolean spriteBorder = false;
    private String exportFormat = "DAT";
    private boolean exportNormalMap = false;

    public EditorFrame() {
        super("Spritor");
        // Set before any panel or action is built, so getEditorFrame already returns this frame to
        // them; each new frame replaces the previous one here.
        editorFrame = this;

        // an empty project in the working folder
        project = new Project(Resources.getString("dialog.project.defaultname.text"));
        // new File("").getAbsolutePath() is the process's working directory, which a fresh start
        // uses as the project folder.
        project.setProjectPath(new File("").getAbsolutePath());

        // The project already exists at this point, so the actions and panels built next never see
        // getProject return null.
        createMenu();
        createPanels();

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(1400, 900);
        // Centers the window on the screen, using the size set just before.
        setLocationRelativeTo(null);
    }

    public static EditorFrame getEditorFrame() {
        return editorFrame;
    }

    private void createMenu() {
        JMenuBar menuBar = new JMenuBar();

        JMenu file = new JMenu("File");
        file.add(new NewProjectAction(this));
        file.add(new OpenProjectAction(this));
        file.add(new SaveProjectAction(this));
        file.addSeparator();
        file.add(new ExitAppAction(this));
        menuBar.add(file);

        JMenu bitmap = new JMenu("Bitmap");
        bitmap.add(new AddBitmapAction(this));
        bitmap.add(new OpenBitmapManagerAction(this));
        menuBar.add(bitmap);

        JMenu sprite = new JMenu("Sprite");
        sprite.add(new ManageSpriteProperties(this));
        sprite.add(new ProjectScaleAction(this));
        menuBar.add(sprite);

        JMenu optimize = new JMenu("Optimize");
        // One action object serves all three items and can tell them apart only by the action
        // command set in addOptimizeItem.
        OptimizeAction optimizeAction = new OptimizeAction(this);
        addOptimizeItem(optimize, "Best place", "best", optimizeAction);
        addOptimizeItem(optimize, "Genetic algorithm", "ga", optimizeAction);
        addOptimizeItem(optimize, "Best of all", "all", optimizeAction);
        menuBar.add(optimize);

        setJMenuBar(menuBar);
    }

    private void addOptimizeItem(JMenu menu, String name, String command, OptimizeAction action) {
        JMenuItem item = new JMenuItem(name);
        item.setActionCommand(command);
        item.addActionListener(action);
        menu.add(item);
    }

    /**
     * The left panel sits west; the center stacks the sprite controls above a canvas whose middle
     * is the paint panel, with the onion panel below it and the animation panel to its east.
     */
    private void createPanels() {
        leftPanel = new LeftPanel(this);
        spritePaintPanel = new SpritePaintPanel(this);
        spriteControlPanel = new SpritePaintControlsPanel(spritePaintPanel);
        animPanel = new AnimPanel(this);

        listeners.add(leftPanel);
        listeners.add(animPanel);
        listeners.add(spritePaintPanel);

        JPanel canvas = new JPanel(new BorderLayout());
        canvas.add(spritePaintPanel, BorderLayout.CENTER);
        canvas.add(new OnionPanel(spritePaintPanel), BorderLayout.SOUTH);
        canvas.add(animPanel, BorderLayout.EAST);

        JPanel center = new JPanel(new BorderLayout());
        center.add(spriteControlPanel, BorderLayout.NORTH);
        center.add(canvas, BorderLayout.CENTER);

        getContentPane().add(leftPanel, BorderLayout.WEST);
        getContentPane().add(center, BorderLayout.CENTER);
    }

    public Project getProject() {
        return project;
    }

    /**
     * Sets the new project and hands it to every panel.
     */
    public void setProject(Project aProject) {
        // The field changes before any listener runs, so a panel that calls getProject during
        // projectChanged already sees the new project.
        project = aProject;
        ProjectChangedEvent event = new ProjectChangedEvent(aProject);
        for (ProjectChangeListener l : listeners) {
            l.projectChanged(event);
        }
        repaint();
    }

    /**
     * Tells every panel that the sprite sets of the project have changed.
     */
    public void fireSpriteSetChanged() {
        ProjectChangedEvent event = new ProjectChangedEvent(project);
        for (ProjectChangeListener l : listeners) {
            l.spriteSetChanged(event);
        }
    }

    public LeftPanel getLeftPanel() {
        return leftPanel;
    }

    public AnimPanel getAnimPanel() {
        return animPanel;
    }

    public LorbeNo getOptimization() {
        return optimization;
    }

    /**
     * Sets the optimization running; the canvas paints it until it is set back to null.
     */
    public void setOptimization(LorbeNo aOptimization) {
        optimization = aOptimization;
        // A non-null optimization makes the paint panel draw it; passing null returns the panel to
        // drawing sprites.
        spritePaintPanel.setPaintObject(aOptimization != null ? SpritePaintPanel.PAINT_OPTIMIZATION : SpritePaintPanel.PAINT_SPRITES);
        repaintSpritePanel();
    }

    public void repaintSpritePanel() {
        spritePaintPanel.repaint();
    }

    public void exitApp() {
        // Disposes the frame without calling System.exit; EXIT_ON_CLOSE acts on closing the window
        // from its title bar, not on dispose.
        dispose();
    }

    // ------------------------------------------------------------------------
    // export settings

    public boolean getLittleEndian() {
        return littleEndian;
    }

    public void setLittleEndian(boolean aLittleEndian) {
        littleEndian = aLittleEndian;
    }

    public boolean isPotAlign() {
        return potAlign;
    }

    public void setPotAlign(boolean aPotAlign) {
        potAlign = aPotAlign;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int aPadding) {
        padding = aPadding;
    }

    public boolean isSpriteBorder() {
        return spriteBorder;
    }

    public void setSpriteBorder(boolean aSpriteBorder) {
        spriteBorder = aSpriteBorder;
    }

    public String getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(String aExportFormat) {
        exportFormat = aExportFormat;
    }

    public boolean getExportNormalMap() {
        return exportNormalMap;
    }

    public void setExportNormalMap(boolean aExportNormalMap) {
        exportNormalMap = aExportNormalMap;
    }

    public static void main(String[] args) {
        // main returns before the frame exists, so callers such as the tests wait until
        // getEditorFrame is showing.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new EditorFrame().setVisible(true);
            }
        });
    }
}
