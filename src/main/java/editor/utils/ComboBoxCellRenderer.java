/*
 * Turns an Integer index in the cell into the matching name from the array, the counterpart of
 * ComboBoxCellEditor: value 2 with items {"x", "y", "z"} shows "z".
 */
package editor.utils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the name of a choice for the index in the cell.
 */
public class ComboBoxCellRenderer extends DefaultTableCellRenderer {

    String[] items;

    public ComboBoxCellRenderer(String[] items) {
        this.items = items;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Non-Integer values render as an empty cell.
        Object text = value instanceof Integer ? items[(Integer) value] : null;
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
