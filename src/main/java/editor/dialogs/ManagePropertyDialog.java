/*
 * Lets the user edit, reorder and delete a list of sprite properties in a table inside a modal
 * dialog, working on clones so the caller's list is left untouched until OK. The table model and
 * the button handlers share one cloned list: delete and move change that list directly and then
 * tell the table to redraw. OK hands the edited list to the current project and refreshes the
 * editor's left panel, while Cancel just closes, dropping the copies. Every handler first stops
 * any cell edit in progress so the value being typed is committed before the list is read or
 * rearranged.
 */
package editor.dialogs;

import editor.EditorFrame;
import editor.Resources;
import editor.components.ManagePropertyTableModel;
import editor.components.VerticalStaticJPanel;
import editor.project.Project;
import editor.properties.AbstractProperty;
import editor.utils.ColorCellEditor;
import editor.utils.ColorCellRenderer;
import editor.utils.ComboBoxCellEditor;
import editor.utils.ComboBoxCellRenderer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ManagePropertyDialog extends JDialog{
    /**
     * Localized choices for the data type column (column 1), drawn and edited as combo boxes.
     */
    String [] dataType = { Resources.getString("table.property.column.datatype.val0"),
            Resources.getString("table.property.column.datatype.val1"),
            Resources.getString("table.property.column.datatype.val2")  };
    
    /**
     * Localized choices for the property type column (column 2).
     */
    String [] propertyType = { Resources.getString("table.property.column.propertytype.val0"),
            Resources.getString("table.property.column.propertytype.val1"),
            Resources.getString("table.property.column.propertytype.val2")  };
    
    private static final String DIALOG_TITLE = Resources.getString("dialog.property.manage");
    
    private static final String BUTTON_OK = Resources.getString("button.ok");
    private static final String BUTTON_CANCEL = Resources.getString("button.cancel");
    
    /**
     * Direction codes passed to moveProperty by the Up and Down buttons.
     */
    public static final int MOVE_UP = 0, MOVE_DOWN = 1;
    
    /**
     * The cloned list given to the table model; delete and move mutate it in place and then fire a
     * table refresh.
     */
    List<AbstractProperty> tableData;
    JTable table;
    
    public ManagePropertyDialog(Frame parent, List<AbstractProperty> list) {
        super(parent, DIALOG_TITLE, true);
        // Each property is cloned so that table edits touch only these copies; if cloning throws,
        // a null is added in that slot so positions still line up with the original list.
        ArrayList<AbstractProperty> copies = new ArrayList<AbstractProperty>(list.size());
        for (int i = 0; i < list.size(); i++) {
        	AbstractProperty p = null;
        	try {
        		p = (AbstractProperty) list.get(i).clone();
        	} catch (CloneNotSupportedException ex) {
        		System.out.println("ERROR while cloning");
        	}
        	copies.add(p);
        }
        tableData = copies;
        init();
        setLocationRelativeTo(getOwner());
    }
    
    private void init() {
        table = new JTable(new ManagePropertyTableModel(tableData));
        JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.setPreferredSize(new Dimension(400, 300));
        // Rows are made 25% taller, truncated to an int; for example a default height of 16
        // becomes 20.
        table.setRowHeight((int) (table.getRowHeight() * 1.25f));
        TableColumnModel tableColumnModel = table.getColumnModel();
        
        // Columns 1, 2 and 3 receive the data type combo, the property type combo and the colour
        // editor, so these indexes must match the model's column order.
        TableColumn tcDataType = tableColumnModel.getColumn(1);
        tcDataType.setCellRenderer(new ComboBoxCellRenderer(dataType));
        tcDataType.setCellEditor(new ComboBoxCellEditor(dataType));
        
        TableColumn tcPropertyType = tableColumnModel.getColumn(2);
        tcPropertyType.setCellRenderer(new ComboBoxCellRenderer(propertyType));
        tcPropertyType.setCellEditor(new ComboBoxCellEditor(propertyType));
        
        TableColumn tcColor = tableColumnModel.getColumn(3);
        tcColor.setCellRenderer(new ColorCellRenderer());
        tcColor.setCellEditor(new ColorCellEditor());
        
        JButton okButton = new JButton(BUTTON_OK);
        JButton cancelButton = new JButton(BUTTON_CANCEL);
        JButton upButton = new JButton(Resources.getIcon("up.png"));
        JButton downButton = new JButton(Resources.getIcon("down.png"));
        JButton deleteButton = new JButton(Resources.getIcon("delete.png"));
        
        JPanel buttonsPanel = new VerticalStaticJPanel();
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.add(upButton);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(downButton);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(deleteButton);
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(okButton);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(cancelButton);
        
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(tableScrollPane);
        mainPanel.add(buttonsPanel);
        
        getContentPane().add(mainPanel);
        getRootPane().setDefaultButton(okButton);
        
        pack();
        
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Without stopping the editor, a value still being typed would not be in tableData
                // when the list is passed to the project.
                if (table.isEditing()) {
                    // Stop tableCellEditor
                    table.editingStopped(null);
                }
                // The project receives the edited copies, and the left panel is then told to
                // reload so it shows the revised properties.
                Project p = EditorFrame.getEditorFrame().getProject();
                p.reviseSpriteProperties(tableData);
                EditorFrame.getEditorFrame().getLeftPanel().setNewData();
                ManagePropertyDialog.this.dispose();
            }
        });
        
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The editor is closed before disposing; any edits stay only in the cloned list,
                // which is then discarded.
                if (table.isEditing()) {
                    // Stop tableCellEditor
                    table.editingStopped(null);
                }
                ManagePropertyDialog.this.dispose();
            }
        });
        
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteProperty();
            }
        });
        
        upButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveProperty(MOVE_UP);
            }
        });
        
        downButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveProperty(MOVE_DOWN);
            }
        });
    }
    
    private void deleteProperty() {
        if (table.isEditing()) {
            // Stop tableCellEditor
            table.editingStopped(null);
        }
        
        // With no row selected (-1) nothing is removed.
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        
        tableData.remove(row);
        
        // A TableModelEvent carrying only the model signals that all data changed, so the whole
        // table is redrawn after the removal.
        table.tableChanged(new TableModelEvent(table.getModel()));
    }
    
    private void moveProperty(int direction) {
        if (table.isEditing()) {
            // Stop tableCellEditor
            table.editingStopped(null);
        }
        
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        
        // The lower bound for moving down is the row count minus 2; for example, with 5 model rows
        // maxRow is 3, so Down on row 3 does nothing.
        int maxRow = table.getModel().getRowCount() - 2;
        if (direction == MOVE_UP && row == 0) {
            return;
        }
        if (direction == MOVE_DOWN && row == maxRow) {
            return;
        }
        
        // Up subtracts one and Down adds one; for example, Up on row 2 gives target row 1.
        int targetRow = row + ((direction == MOVE_UP) ? -1 : 1);
        // The selected entry and its neighbour swap places in the shared list.
        AbstractProperty tmp = tableData.get(row);
        tableData.set(row, tableData.get(targetRow));
        tableData.set(targetRow, tmp);
        
        table.tableChanged(new TableModelEvent(table.getModel()));
        // The selection follows the moved entry, so pressing the same button again keeps moving
        // it.
        table.setRowSelectionInterval(targetRow, targetRow);
    }
    
}
