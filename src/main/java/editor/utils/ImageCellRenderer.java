/*
 * Renders list entries as image-only cells: a sprite set is shown as a thumbnail scaled to 150 by
 * 150, a sprite at scale 1.0, and any other value gets no icon. The inherited renderer supplies
 * selection and focus colours before the icon is swapped in and the text cleared.
 */
package editor.utils;

import editor.project.Sprite;
import editor.project.SpriteSet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public class ImageCellRenderer extends DefaultListCellRenderer {

    public ImageCellRenderer() {
        // Opaque so the selection background painted by the inherited renderer shows around the
        // centred image.
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Image img = null;
        if(value instanceof SpriteSet) {          
            img = ((SpriteSet)value).getScaledImage(new Dimension(150,150));
        } else if (value instanceof Sprite) {
            img = ((Sprite)value).getScaledImage(1.0F);

        }
        if (img != null) {
            setIcon(new ImageIcon(img));
            setHorizontalAlignment(JLabel.CENTER);
            setVerticalAlignment(JLabel.CENTER);
        } else {
            // Icon is reset explicitly because the same label instance is reused for every cell
            // and would otherwise keep the previous cell's picture.
            setIcon(null);
        }
        setText(null);
        return this;
    }
}
