/*
 * Renders a Color cell as a plain swatch: the text is always blank and the background is the
 * value's color.
 */
package editor.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the color of a property as the cell background.
 */
public class ColorCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        // Non-color values get the table's normal or selection background; otherwise the shared
        // renderer would keep the last row's color.
        if (value instanceof Color)
            setBackground((Color) value);
        else
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }
}
