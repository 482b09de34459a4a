/*
 * Draws a cell holding a Sprite as that sprite's icon, with no text.
 */
package editor.utils;

import editor.components.AnimPanel;
import editor.project.Sprite;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the icon of the sprite of an animation frame.
 */
public class TableImgCellRenderer extends DefaultTableCellRenderer {

    public TableImgCellRenderer(AnimPanel ctrl) {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        // Clearing the icon for other values matters because one renderer component paints every
        // cell and would otherwise keep the previous sprite's image.
        setIcon(value instanceof Sprite ? ((Sprite) value).getIcon() : null);
        return this;
    }
}
