/*
 * Two-column table model (Frame, Delay) over the frames of the animation selected in AnimPanel.
 * The selection is fetched again on every call, so switching animations only needs a data-changed
 * event. Every cell is editable, and edits go straight into the selected Anim.
 */
package editor.components;

import editor.project.Anim;
import editor.project.Sprite;

import javax.swing.table.AbstractTableModel;

public class AnimTableModel extends AbstractTableModel {

    public static final String[] colName = { "Frame", "Delay" };

    AnimPanel ctrl;

    public AnimTableModel(AnimPanel ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public int getRowCount() {
        Anim a = ctrl.getActualAnim();
        // No selected animation gives zero rows.
        return a == null ? 0: a.size(); // number of frames ...
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Anim a = ctrl.getActualAnim();
        if ( a == null)
            return "N/A";

        switch(columnIndex)    {
            // Returns the frame's sprite, which the frame column's image renderer draws.
            case 0: return a.getFrameIdxAt(rowIndex);
            case 1: return a.getDelayAt(rowIndex);
            default: return "error";
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Anim a = ctrl.getActualAnim();
        if ( a == null)
            return;

        switch(columnIndex)    {
            // Frame edits come from the sprite combo box editor, so the value is cast to Sprite.
            case 0: a.setFrameIdxAt(rowIndex, (Sprite)aValue);break;
            case 1:
                // Delay edits arrive as text from the default editor and are parsed to an int,
                // e.g. '120' sets a delay of 120.
                try { int val = Integer.parseInt((String)aValue);a.setDelayAt(rowIndex, val); }
                catch (NumberFormatException e) { } // not a number: the delay stays
                break;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public String getColumnName(int column) {
        // Only indices 0 and 1 exist, matching getColumnCount.
        return colName[column];
    }
}
