/*
 * List model that stores no data of its own: size and labels come from AnimPanel's animation list.
 * The add and remove methods only fire events, so AnimPanel must change its list before calling
 * them.
 */
package editor.components;

import javax.swing.AbstractListModel;

public class AnimListModel extends AbstractListModel {

    AnimPanel ctrl;

    public AnimListModel(AnimPanel ctrl) {
        this.ctrl = ctrl;
    }

    public void addItems(int idx1, int idx2) {
        fireIntervalAdded(this, idx1, idx2);
    }

    public void addItem(int idx) {
        fireIntervalAdded(this, idx, idx);
    }

    public void removeItem(int idx) {
        fireIntervalRemoved(this, idx, idx);
    }

    @Override
    public int getSize() {
        return ctrl.getAnimsCount();
    }

    @Override
    public Object getElementAt(int index) {
        // Each row is labelled with the name field of its animation.
        return ctrl.getAnimAt(index).name;
    }
}
