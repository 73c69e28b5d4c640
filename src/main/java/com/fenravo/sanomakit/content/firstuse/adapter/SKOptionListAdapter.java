/*
 * Shows option groups as one flat RecyclerView list in which each group's header row is followed
 * by its item rows. buildRows flattens the groups once and caches the result in rows; item count,
 * view type and binding all index that cached list, while buildItems collects only the option
 * items that listeners receive. View type 0 inflates a header layout and 1 an option item layout,
 * and ViewHolder casts the inflated root to match, so each layout's root must be of that view
 * class.
 */
package com.fenravo.sanomakit.content.firstuse.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.sanomakit.content.firstuse.R;
import com.fenravo.sanomakit.content.firstuse.model.SKOptionGroup;
import com.fenravo.sanomakit.content.firstuse.model.SKOptionItem;
import com.fenravo.sanomakit.content.firstuse.model.SKText;
import com.fenravo.sanomakit.content.firstuse.utils.FirstUseViewUtils;
import com.fenravo.sanomakit.content.firstuse.view.SKFirstUseOptionItem;

import common.utils.resources.assets.AssetResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying list of {@link SKFirstUseOptionItem} as {@link RecyclerView} items.
 */
public class SKOptionListAdapter extends RecyclerView.Adapter<SKOptionListAdapter.ViewHolder> {

    /**
     * Every option item of every group in order, without headers; built once in the constructor.
     */
    public List<SKOptionItem> items;
    public List<SKOptionGroup> groups;
    /**
     * Cached flat rows; for group A with a1 and a2 and group B with b1 this is [A, a1, a2, B, b1],
     * giving a count of 5 and view types 0, 1, 1, 0, 1.
     */
    public List<Object> rows;

    public SKOptionListAdapter(List<SKOptionGroup> groups) {
        this.groups = groups;

        buildItems();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (groups != null && !groups.isEmpty()) {
            count = buildRows(groups).size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isMain = true;
        if (groups != null && !groups.isEmpty()) {
            Object row = buildRows(groups).get(position);
            // A null row is also treated as a header, so the header branch binds it and hides it.
            if (row == null || row instanceof SKOptionGroup) {
                isMain = true;
            } else {
                isMain = false;
            }
        }

        return isMain ? 0 : 1;
    }

    /**
     * The argument is read only while the cache is null or empty, so once rows holds anything,
     * later changes to the groups are not reflected.
     */
    public final List<Object> buildRows(List<SKOptionGroup> groups) {
        if (rows == null || rows.isEmpty()) {
            rows = new ArrayList<>();

            if (groups != null && !groups.isEmpty()) {
                for (SKOptionGroup group : groups) {
                    rows.add(group);
                    rows.addAll(group.getItems());
                }
            }
        }

        return rows;
    }

    public final void buildItems() {
        items = new ArrayList<>();

        if (groups != null && !groups.isEmpty()) {
            for (SKOptionGroup group : groups) {
                // Groups with a null or empty item list add nothing.
                if (group.getItems() != null && !group.getItems().isEmpty()) {
                    items.addAll(group.getItems());
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean header = viewType == 0;
        int layoutId = header ? R.layout.list_item_option_header : R.layout.list_item_option;

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view, header);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (!holder.isHeader) {
            SKOptionItem optionItem = (SKOptionItem) buildRows(groups).get(position);

            // apply option item configuration to default view
            holder.optionView.setOnCheckedChangeListener(null);

            // The old listener was cleared first so that, if applying the new item changes the
            // checked state of a recycled view, no listener bound to an earlier item receives that
            // change.
            holder.optionView.setOptionItem(optionItem);

            // initialize divider state to default view
            boolean visible = false;
            SKOptionGroup itemGroup;
            List<SKOptionItem> groupItems;
            int itemIndex;
            // The divider depends on the item's place in its group: with three items, index 2
            // shows the group divider and indexes 0 and 1 show the item divider; an item found in
            // no group gets no divider.
            for (SKOptionGroup group : groups) {
                itemGroup = group;

                groupItems = itemGroup.getItems();
                itemIndex = groupItems.indexOf(optionItem);
                if (itemIndex != -1) {
                    if (groupItems.size() - 1 == itemIndex) {
                        visible = itemGroup.isShowGroupDivider();
                    } else {
                        visible = itemGroup.isShowItemDivider();
                    }
                    break;
                }
            }
            holder.optionView.setDividerVisible(visible);

            // initialize checked listener
            holder.optionView.setOnCheckedChangeListener(new OptionCheckedListener(this, optionItem, holder.optionView));

            // A null row has already received a listener and divider above, but it has no
            // background data to apply.
            if (optionItem == null) {
                return;
            }

            // A resolved asset resource wins over a background color; when neither is given, the
            // background is cleared so a recycled row does not keep an earlier item's background.
            final int assetRes = AssetResolver.getAssetResourceId(holder.itemView.getContext(), optionItem.getBackgroundAsset());
            if (assetRes != 0) {
                holder.itemView.setBackgroundResource(assetRes);
            } else if (optionItem.getBackgroundColor() != null) {
                holder.itemView.setBackgroundColor(optionItem.getBackgroundColor().toInt());
            } else {
                holder.itemView.setBackground(null);
            }
        } else {
            // initialize header
            SKOptionGroup group = (SKOptionGroup) buildRows(groups).get(position);
            SKText title = group != null ? group.getTitle() : null;
            if (title != null) {
                holder.headerView.setText(title.getValue());
                FirstUseViewUtils.applyFontStyle(holder.headerView, title.getFontStyle());
                FirstUseViewUtils.applyPadding(holder.headerView, title.getPadding());
            } else {
                holder.headerView.setText(null);
            }

            // Hidden headers get zero height as well as GONE so they take no space in the list.
            boolean isHidden = group == null || group.isHideHeader();
            holder.itemView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
            if (isHidden) {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            } else {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Light object representation for item view into adapters.
     */
    @SuppressWarnings("WeakerAccess")
    public class ViewHolder extends RecyclerView.ViewHolder {

        public boolean isHeader;
        public AppCompatTextView headerView;
        public SKFirstUseOptionItem optionView;

        public ViewHolder(View itemView, boolean isHeader) {
            super(itemView);

            this.isHeader = isHeader;
            // isHeader selects which view field is set, leaving the other null.
            if (isHeader) {
                this.headerView = (AppCompatTextView) itemView;
            } else {
                this.optionView = (SKFirstUseOptionItem) itemView;
            }
        }
    }

    public enum Type {
        HEADER, ITEM
    }

}
