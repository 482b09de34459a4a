/*
 * Vertical panel for editing animations: a list of animations with Add/Del buttons, and a
 * two-column table showing the selected animation's frames (sprite and delay), also with Add/Del
 * buttons. The panel owns the Anim list, and AnimListModel and AnimTableModel read it back through
 * getAnimsCount, getAnimAt and getActualAnim, so each change to mAnims must be followed by the
 * matching model event. A project change event clears all animations and refills the sprite combo
 * box used to edit the frame column, which always ends with a loop marker sprite. Animations are
 * saved to and loaded from XML by sprite name and delay.
 */
package editor.components;

import editor.EditorFrame;
import editor.Resources;
import editor.events.ProjectChangeListener;
import editor.events.ProjectChangedEvent;
import editor.project.Anim;
import editor.project.Project;
import editor.project.Sprite;
import editor.project.XMLFileOps;
import editor.utils.TableImgCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AnimPanel extends JPanel
        implements ProjectChangeListener, TableModelListener, XMLFileOps {

    EditorFrame editorFrame;
    Project project;
    /**
     * Owned list of animations; index i here is row i of animList, and they stay in step only
     * because a list model event is fired after each add or remove.
     */
    ArrayList<Anim> mAnims;
    /**
     * Serves as the editor for the frame column of the table; spriteSetChanged refills it.
     */
    JComboBox<Sprite> frameBox;
    JList animList;
    AnimListModel animListModel;
    AnimTableModel animTableModel;
    JTable animTable;
    TableImgCellRenderer imgCellRenderer;

    /**
     * Marker sprite drawn from the loop icon and named SBCTool_delete; it is appended as the last
     * frame choice and mapped to -1 in getSpriteToAnimIdxMap.
     */
    Sprite mLoop;

    /**
     * Background colours for the combo popup: focus for the highlighted row, choosen for the box's
     * current value, and light or dark alternating on even and odd rows.
     */
    static final Color light = new Color(255, 255, 255);
    static final Color dark = new Color(230, 230, 230);
    static final Color focus = new Color(210, 210, 255);
    static final Color choosen = new Color(210, 255, 210);

    public AnimPanel(EditorFrame editor) {
        this.editorFrame = editor;
        this.project = editor.getProject();
        mAnims = new ArrayList<Anim>();
        // The widgets are built first; the combo box stays empty until spriteSetChanged fills it.
        createLeftPanel();

        // Load loop icon
        ImageIcon  repeatIcon = (ImageIcon)Resources.getIcon("loop.png");

        // Paints the icon into an ARGB image the same size as the icon so that it can back a
        // Sprite; the same image is passed for both image arguments.
        BufferedImage bi = new BufferedImage(repeatIcon.getIconWidth(), repeatIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.createGraphics();
        repeatIcon.paintIcon(null, g, 0,0);
        g.dispose();

        mLoop = new Sprite(0, null, bi, bi, 1.0f, 1.0f, 0, 0);
        mLoop.setName("SBCTool_delete");
    }

    private void createLeftPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // ===========================================================
        // Sprite frame combobox
        frameBox = new JComboBox<Sprite>();
        // One label is reused for every cell and shows only the sprite's icon; a null value clears
        // the icon.
        frameBox.setRenderer(new ListCellRenderer<Sprite>() {
            JLabel label = new JLabel();
            @Override
            public Component getListCellRendererComponent(JList<? extends Sprite> list, Sprite value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value != null) {
                    label.setIcon(value.getIcon());
                } else {
                    label.setIcon(null);
                }
                label.setOpaque(true);
                if (isSelected) {
                    label.setBackground(focus);
                } else if (frameBox.getSelectedIndex() == index) {
                    label.setBackground(choosen);
                } else if (index % 2 == 0) {
                    label.setBackground(light);
                } else {
                    label.setBackground(dark);
                }

                return label;
            }
        });

        // ===========================================================
        // List add / remove buttons
        JPanel butts= new VerticalStaticJPanel();
        JButton b1 = new JButton("Add");
        JButton b2 = new JButton("Del");
        butts.add(b1);
        butts.add(b2);

        b1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createAnim();
            }
        });
        b2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The animation is removed from mAnims before the removal event fires, so the list
                // model already reports the smaller size when listeners react.
                int selection = animList.getSelectedIndex();
                if( selection != -1)    {
                    System.out.println("Remove anim");
                    removeAnim(selection);
                    animListModel.removeItem(selection);
                }
            }
        });
        add(butts);

        // ===========================================================
        // Animation list
        animListModel = new AnimListModel(this);
        animList = new JList(animListModel);
        animList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(animList);
        scrollPane.setPreferredSize(new Dimension(200,200));
        // AnimTableModel asks for the selected animation on each call, so a changed selection only
        // needs the data-changed event below to show the other animation's frames.
        animList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events while the selection is still being dragged and
                // acts only on the final one.
                if (!e.getValueIsAdjusting()) {
                    int selection = animList.getSelectedIndex();
                    if ( selection != -1) {
                        setActualAnim(selection);
                        animTableModel.fireTableDataChanged();
                    }
                }
            }
        });
        add(scrollPane);

        // ===========================================================
        // Buttons for frame manipulation
        butts = new VerticalStaticJPanel();
        b1 = new JButton("Add");
        b2 = new JButton("Del");
        butts.add(b1);
        butts.add(b2);
        add(butts);

        b1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Anim a = getActualAnim();
                // Does nothing when no animation is selected.
                if( a != null) {
                    a.addFrame();
                    animTableModel.fireTableDataChanged();
                }
            }
        });

        b2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The table's row index is used directly as the frame index within the selected
                // animation.
                int selection = animTable.getSelectedRow();
                if (selection != -1) {
                    getActualAnim().removeFrame(selection);
                    animTableModel.fireTableDataChanged();
                }
            }
        });

        // ===========================================================
        // Table to list animation sequences
        animTableModel = new AnimTableModel(this);
        animTable = new JTable(animTableModel);

        // Column 0 is edited with the sprite combo box, starting on a single click, and drawn with
        // an image renderer; column 1 keeps the default editor, so delay edits reach setValueAt as
        // text.
        TableColumn tc = animTable.getColumnModel().getColumn(0);
        DefaultCellEditor dce = new DefaultCellEditor(frameBox);
        dce.setClickCountToStart(1);
        tc.setCellEditor(dce);
        imgCellRenderer = new TableImgCellRenderer(this);
        tc.setCellRenderer(imgCellRenderer);

        JScrollPane scrollPane2 = new JScrollPane(animTable);
        scrollPane2.setPreferredSize(new Dimension(200,400));
        add(scrollPane2);

        add(Box.createVerticalGlue());
    }

    /**
     * Appends an empty animation, announces it, then selects the last row; that selection fires
     * the listener, which refreshes the frame table for the new animation.
     */
    public void createAnim() {
        System.out.println("Add anim");
        int idx = addAnim();
        animListModel.addItem(idx);
        animList.setSelectedIndex(animListModel.getSize() - 1);
    }

    /**
     * Appends a frame to the selected animation and sets its sprite and delay at the last index;
     * nothing happens when no animation is selected.
     */
    public void createAnimFrame(Sprite aSprite, int aDelay) {
        Anim a = getActualAnim();
        if( a != null) {
            a.addFrame();
            int last = a.size() - 1;
            a.setFrameIdxAt(last, aSprite);
            a.setDelayAt(last, aDelay);
            animTableModel.fireTableDataChanged();
        }
    }

    public void setProject(Project project) {
        this.project = project;
    }

    @Override
    public void projectChanged(ProjectChangedEvent event) {
        Project p = event.getProject();
        this.setProject(p);
        // Clearing the selection first makes getActualAnim return null, so the frame table shows
        // no rows while animations are removed.
        animList.clearSelection();
        // Removes from the end so each index is still valid when it is used; with 3 animations the
        // indices 2, 1 and 0 are removed in turn, with an event after each.
        for (int i = mAnims.size() - 1; i >= 0; i--) {
            removeAnim(i);
            animListModel.removeItem(i);
        }
        animTableModel.fireTableDataChanged();
        // Refills the frame choices from the new project's sprites.
        spriteSetChanged(event);
    }

    @Override
    public void spriteSetChanged(ProjectChangedEvent event) {
        Project p = event.getProject();
        int height = 0;

        // fill up the frames
        frameBox.removeAllItems();

        List<Sprite> sprites = p.getSpriteList();
        for( int i=0; i < sprites.size(); i++) {
            Sprite s = sprites.get(i);
            frameBox.addItem(s);
        }
        frameBox.addItem(mLoop);

        // Fixed 80-pixel rows leave room for the sprite images in the frame column.
        animTable.setRowHeight(80);
    }

    public void prepareAnimFramesList() {
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Repaints the whole editor frame on any table event this panel receives.
        editorFrame.repaint();
    }

    /**
     * Numbers sprites by their position among those whose parent is not excluded from export;
     * excluded sprites use up no number. Example: sprites A, B (excluded), C give A=0 and C=1. A
     * sprite named SBCTool_delete gets -1 but still uses up a number. If names repeat, the last
     * one wins. The project comes from the frame singleton, not from the project field.
     */
    public Map<String, Integer> getSpriteToAnimIdxMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();

        Project p = EditorFrame.getEditorFrame().getProject();
        List<Sprite> sprites = p.getSpriteList();

        int counter = 0;
        Iterator<Sprite> itr = sprites.iterator();
        while( itr.hasNext()) {
            Sprite s = itr.next();
            if (s.parent.mExcludeFromExport)
                continue; // not in the exported data
            String name = s.getName();

            // The special "SBCTool_delete" sprite maps to index -1
            Integer idx = counter;
            if( name.equals("SBCTool_delete")) {
                idx = -1;
            }
            map.put(name, idx);
            counter++;
        }

        return map;
    }

    /**
     * Maps every project sprite by name, including excluded ones, and then adds the loop marker
     * under SBCTool_delete, replacing any project sprite with that name. loadXML uses this map to
     * turn frame names back into sprites.
     */
    public Map<String, Sprite> getSpriteNameToSpriteMap() {
        Map<String, Sprite> map = new HashMap<String, Sprite>();

        Project p = EditorFrame.getEditorFrame().getProject();
        List<Sprite> sprites = p.getSpriteList();

        Iterator<Sprite> itr = sprites.iterator();
        while( itr.hasNext()) {
            Sprite s = itr.next();
            map.put(s.getName(), s);
        }
        map.put("SBCTool_delete", mLoop);

        return map;
    }

    public ArrayList<Anim> getAnims() {
        return mAnims;
    }

    /**
     * The selected list row is used as the index into mAnims; no selection (-1) gives null.
     */
    Anim getActualAnim()    {
        int sel = animList.getSelectedIndex();
        return sel == -1 ? null: mAnims.get(sel);
    }

    int getAnimsCount() {
        return mAnims.size();
    }

    Anim getAnimAt(int index) {
        return mAnims.get(index);
    }

    void setActualAnim(int selection) {
    }

    /**
     * Returns the index of the new animation, which is always the last one.
     */
    private int addAnim() {
        mAnims.add(new Anim());
        return mAnims.size() - 1;
    }

    private void removeAnim(int selection) {
        mAnims.remove(selection);
    }

    public void save(BufferedWriter w) throws IOException {
    }

    /**
     * Writes one Animation element per animation, in list order, each with one AnimationFrame per
     * frame carrying name and delay attributes. A frame with no sprite is still written, with only
     * its delay, after an error line is printed.
     */
    @Override
    public void saveXML(Document aDoc, Element aElement) {

        for (int i=0; i<mAnims.size(); i++)  {
            Anim a = mAnims.get(i);
            ArrayList<Anim.AnimFrame> frames = a.getFrames();
            Element animation = aDoc.createElement("Animation");
            aElement.appendChild(animation);
            for (int j=0; j<frames.size(); j++)  {
                Element frame = aDoc.createElement("AnimationFrame");
                animation.appendChild(frame);
                Anim.AnimFrame f = frames.get(j);

                if (f.mSprite == null) {
                    System.out.println("ERROR - sprite " + j + " for animation " + i + " not set.");
                } else {
                    frame.setAttribute("name", f.mSprite.getName());
                }
                frame.setAttribute("delay", Integer.toString(f.delay));
            }
        }
    }

    public void load(BufferedReader r) throws IOException {
    }

    @Override
    public void loadXML(Element aElement, String aPath) {
        // The map is built before the list is replaced, so the loop marker and all current project
        // sprites can be resolved.
        Map<String, Sprite> map = getSpriteNameToSpriteMap();

        // Replaces the animation list; the list model is told only about the animations added
        // below.
        mAnims = new ArrayList<Anim>();
        // getElementsByTagName matches all descendants, not just direct children.
        NodeList anims = aElement.getElementsByTagName("Animation");
        for (int i=0; i<anims.getLength(); i++) {
            Anim a = new Anim();
            NodeList frames = ((Element)anims.item(i)).getElementsByTagName("AnimationFrame");

            for (int j=0; j<frames.getLength(); j++) {
                Element f = (Element)frames.item(j);
                // A name with no match gives null, leaving that frame without a sprite; a delay
                // that is not an integer makes parseInt throw NumberFormatException and stops the
                // load.
                Sprite s = map.get(f.getAttribute("name"));
                int d = Integer.parseInt(f.getAttribute("delay"));
                a.addFrame(s, d);
            }
            mAnims.add(a);
            // Fired after each add, so the list model's size already includes index i.
            animListModel.addItem(i);
        }
        // One refresh at the end; with no selection the frame table still shows no rows.
        animTableModel.fireTableDataChanged();
    }
}
