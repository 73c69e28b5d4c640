/*
 * Gives the expandable list zero groups, so there is nothing to draw and no row can be tapped;
 * every lookup returns null, zero or false, and the ids fall back to positions as in
 * NavigationMenuAdapter2.
 */
package fi.lanvivia.adapters;

import android.view.View;
import android.view.ViewGroup;

import fi.lanvivia.ui.AnimatedExpandableListView;

/**
 * Empty drawer menu, shown until the menu has loaded (only the drawer header shows).
 */
public class PlaceholderAdapter extends AnimatedExpandableListView.ExpandableAdapter {

    @Override
    public View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildItemCount(int groupPosition) {
        return 0;
    }

    /**
     * Zero groups means the list has no group positions, so the null views and items returned here
     * are not expected to be drawn.
     */
    @Override
    public int getGroupCount() {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Position ids, which hasStableIds false marks as not kept across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child can be selected, so no tap reaches a listener.
        return false;
    }
}
