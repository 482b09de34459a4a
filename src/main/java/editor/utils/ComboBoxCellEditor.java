/*
 * Edits a cell holding an Integer index with a combo box of fixed names, so the model stores the
 * index: with items {"a", "b"}, a value of 1 shows "b" and picking "a" stores 0.
 */
package editor.utils;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Picks one of the choices; the cell value is the index of the choice.
 */
public class ComboBoxCellEditor extends DefaultCellEditor {

    public ComboBoxCellEditor(String[] items) {
        super(new JComboBox<String>(items));
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JComboBox<?> combo = (JComboBox<?>) getComponent();
        // Anything that is not an Integer, null included, starts on the first item.
        combo.setSelectedIndex(value instanceof Integer ? (Integer) value : 0);
        return combo;
    }

    @Override
    public Object getCellEditorValue() {
        return ((JComboBox<?>) getComponent()).getSelectedIndex();
    }
}
