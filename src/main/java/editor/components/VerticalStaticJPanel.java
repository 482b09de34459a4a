package editor.components;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A panel that does not grow taller than its preferred height in a vertical BoxLayout.
 */
public class VerticalStaticJPanel extends JPanel {

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
    }
}
