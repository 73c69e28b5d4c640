/*
 * Extends the base navigation adapter with separator, news-tip and app-version rows, and with
 * per-item view types. At construction, every group and child that has a style image gets its own
 * view-type number, so a recycled view of that type can only have been built for that item and is
 * handed back without rebinding. News-tip rows come from a MenuViewFactory that sends contact
 * clicks to the action listener. Types that the base class handles are passed on to
 * super.createItemView.
 */
package fi.lanvivia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fi.lanvivia.R;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.model.MenuItem;
import fi.lanvivia.ui.AnimatedExpandableListView;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.UiUtils;

import java.util.List;

public class NavigationMenuAdapter extends NavigationMenuAdapter2 {
	private MenuViewFactory menuViewFactory;
	/**
	 * Both counters start at 1 and end one past the highest type handed out, which is the count
	 * the list needs, with type 0 left for ordinary rows.
	 */
	private int viewTypeCount = 1,
	            childViewTypeCount = 1;

	public NavigationMenuAdapter(Context context, List<MenuItem> menuItems, MenuClickListener clickListener,
							MenuViewFactory.MenuActionListener actionListener, boolean tablet, AnimatedExpandableListView expandableListView,
	                             NavigationMenuAdapter2 adapter, UiUtils uiUtils, ImageLoader imageLoader, FontManager fontProvider, CrashlyticsHelper crashlytics) {
		super(context, menuItems, clickListener, tablet, expandableListView, adapter, uiUtils, imageLoader, fontProvider, crashlytics);
		menuViewFactory = new MenuViewFactory(context, actionListener);
		assignViewTypes();
	}

	/**
	 * Example: groups [imaged, plain, imaged] get types 1, unchanged, 2, and viewTypeCount ends at
	 * 3. Child numbering runs across all groups, so imaged children in different groups never
	 * share a type.
	 */
	private void assignViewTypes() {
		for(MenuItem item : menuItems) {
			// Group
			if(item.getStyle() != null && item.getStyle().getImageUrl() != null) {
				// Items without a style image keep the view type they already had.
				item.setViewType(viewTypeCount++);
			}
			// Child
			if(item.getChildren() != null && item.getChildren().size() > 0) {
				for(MenuItem childItem : item.getChildren()) {
					if(childItem.getStyle() != null && childItem.getStyle().getImageUrl() != null) {
						childItem.setViewType(childViewTypeCount++);
					}
				}
			}
		}
	}

	private void bindVersion(View view) {
		TextView textVersion = view.findViewById(R.id.nav_version);
		String format = context.getString(R.string.nav_app_version);
		// The nav_app_version string is a format pattern with one placeholder, filled with the
		// version text.
		textVersion.setText(String.format(format, "5.14.4"));
	}

	@Override
	public int getGroupType(int groupPosition) {
		MenuItem groupItem = menuItems.get(groupPosition);
		return groupItem.getViewType();
	}

	@Override
	public int getChildItemType(int groupPosition, int childPosition) {
		MenuItem childItem = menuItems.get(groupPosition).getChildren().get(childPosition);
		return childItem.getViewType();
	}

	@Override
	public int getGroupTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getChildItemTypeCount() {
		return childViewTypeCount;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view of a nonzero type can only belong to this item, so it is returned
		// without rebinding, except a news tip header, which is rebuilt so its arrow follows
		// isExpanded. Type 0 views go to super to be rebound.
		if(convertView != null && menuItems.get(groupPosition).getViewType() > 0) {
			if(menuItems.get(groupPosition).getType() == MenuItem.MenuItemType.NEWSTIPHEADER) {
				return super.getGroupView(groupPosition, isExpanded, null, parent);
			}
			return convertView;
		}
		return super.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildItemView(int groupPosition, int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Same reuse rule as for groups: a view with a nonzero child type belongs to exactly one
		// child and is returned as is.
		if(convertView != null && menuItems.get(groupPosition).getChildren().get(childPosition).getViewType() > 0) {
			return convertView;
		}
		return super.getChildItemView(groupPosition, childPosition, isExpanded, convertView, parent);
	}

	@Override
	protected View createItemView(int groupPosition, MenuItem item, boolean tablet, boolean isChild) {
		switch(item.getType()) {
			case PAGE:
			case TAG:
			case WEB:
			case FACSIMILE:
			case APPLICATIONSETTINGS:
			case APPLICATIONFEEDBACK:
			case APPLICATIONRATE:
				return super.createItemView(groupPosition, item, tablet, isChild);
			case SEPARATOR:
				// The same view variable is reused by the INFOAPPVERSION branch, because switch
				// cases share one scope.
				View view = inflater.inflate(R.layout.nav_separator, null);
				TextView viewSeparator = view.findViewById(R.id.separator_title);
				viewSeparator.setText(item.getTitle());
				viewSeparator.setTypeface(fontProvider.getBlackTypeface());
				return view;
			case NEWSTIPHEADER:
				// The header needs the list itself so the factory can read whether this group is
				// expanded.
				return menuViewFactory.createNewsTipView(item, groupPosition, expandableListView, imageLoader, imageOptions);
			case NEWSTIPPHONE:
			case NEWSTIPMAIL:
			case NEWSTIPTEXT:
			case NEWSTIPWHATSAPP:
				// May return a detached view cached for this same item instead of inflating a new
				// one.
				return menuViewFactory.getView(item, imageLoader, imageOptions);
			case INFOAPPVERSION:
				view = LayoutInflater.from(context).inflate(R.layout.nav_app_version, null);
				bindVersion(view);
				return view;
			default:
				// Types with no row still need a non-null view, so an empty one is returned.
				return new View(context);
		}
	}
}
