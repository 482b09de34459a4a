/*
 * Edits a color cell by returning a button painted in the current color and then opening a color
 * chooser over the table. The chosen color, or the old one if the dialog is cancelled, becomes the
 * cell value when editing stops.
 */
package editor.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Edits the color of a property with a color chooser.
 */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {

    JButton button = new JButton();
    Color color;

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        color = (Color) value;
        button.setBackground(color);
        // Deferred with invokeLater so the table has installed the button before the modal dialog
        // blocks.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Color c = JColorChooser.showDialog(table, "Color", color);
                if (c != null)
                    color = c;
                stopCellEditing();
            }
        });
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        return color;
    }
}
