/*
 * Routes the expandable list's child-row calls through the adapter's own abstract methods.
 * getChildView and getChildrenCount are final and forward to getChildItemView and
 * getChildItemCount, so subclasses can supply rows and counts only there. Child view types forward
 * the same way but stay overridable, and they default to a single type numbered 0.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list of the side drawer and the section picker. Its adapters implement the child
 * rows through the getChildItem* methods of {@link ExpandableAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adapter whose child rows come from getChildItemView, getChildItemCount and the child item
     * view types.
     */
    public abstract static class ExpandableAdapter extends BaseExpandableListAdapter {

        public abstract View getChildItemView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getChildItemCount(int groupPosition);

        /**
         * Any override must return values from 0 to getChildItemTypeCount() - 1, because the list
         * recycles row views by this type.
         */
        public int getChildItemType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getChildItemTypeCount() {
            return 1;
        }

        /**
         * Final so that a subclass can't bypass getChildItemView, which the list calls for every
         * child row.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return getChildItemView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getChildItemCount(groupPosition);
        }

        /**
         * Unlike the two methods above, this one isn't final, so a subclass may override
         * getChildType directly instead of getChildItemType.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return getChildItemType(groupPosition, childPosition);
        }

        @Override
        public int getChildTypeCount() {
            return getChildItemTypeCount();
        }
    }
}
