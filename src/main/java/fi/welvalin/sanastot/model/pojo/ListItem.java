/*
 * Pairs an untyped item with an int view type and a parent index. Readers must cast the item to
 * its real type.
 */
package fi.welvalin.sanastot.model.pojo;

public class ListItem {
    private Object mItem;
    private int mViewType;
    private int mParentIndex;

    public Object getItem() {
        return mItem;
    }

    public void setItem(Object mItem) {
        this.mItem = mItem;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int mViewType) {
        this.mViewType = mViewType;
    }

    public int getParentIndex() {
        return mParentIndex;
    }

    public void setParentIndex(int mParentIndex) {
        this.mParentIndex = mParentIndex;
    }
}
