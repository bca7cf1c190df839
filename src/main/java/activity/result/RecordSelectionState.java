/*
 * Holds one mutable selected flag, exposed as a public field and through its accessors.
 */
package activity.result;

public class RecordSelectionState {
    public boolean selected;
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean recordSelect) {
        this.selected = recordSelect;
    }

}
