package fi.lanvivia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fi.lanvivia.R;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.model.MenuItem;
import fi.lanvivia.model.Page;
import fi.lanvivia.ui.AnimatedExpandableListView;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.UiUtils;

import java.util.List;

/**
 * Drawer menu: one group per menu item, the item's children as child rows. A row is built by
 * createItemView; tapping it hands the item to the MenuClickListener. Groups that open nothing
 * themselves (the news tip header) expand and collapse on tap.
 */
public class NavigationMenuAdapter2 extends AnimatedExpandableListView.ExpandableAdapter {

	/** What the drawer's rows open. */
	public interface MenuClickListener {
		/** A tag or a page by id; childPage is the pager position to select. */
		void openSection(String title, long id, int childPage, boolean isGrandChildPage, int color);

		/** A page by key; childPage is the index of the child to select, -1 for the page itself. */
		void openPage(String title, String pageKey, long id, int childPage, boolean isGrandChildPage, int color);

		void openWebItem(MenuItem item);

		void openRateApp();

		void openSettings();

		void openFeedback();

		void openFacsimile();
	}

	protected final List<MenuItem> menuItems;
	protected final Context context;
	protected final LayoutInflater inflater;
	protected final AnimatedExpandableListView expandableListView;
	protected final UiUtils imageLoader;
	protected final ImageLoader imageOptions;
	protected final FontManager fontProvider;
	protected final MenuClickListener clickListener;
	protected final boolean tablet;
	protected final NavigationMenuAdapter2 parentAdapter;
	protected final CrashlyticsHelper crashlytics;

	public NavigationMenuAdapter2(Context context, List<MenuItem> menuItems, MenuClickListener clickListener,
	                              boolean tablet, AnimatedExpandableListView expandableListView,
	                              NavigationMenuAdapter2 parentAdapter, UiUtils uiUtils, ImageLoader imageLoader,
	                              FontManager fontProvider, CrashlyticsHelper crashlytics) {
		this.context = context;
		this.menuItems = menuItems;
		this.clickListener = clickListener;
		this.tablet = tablet;
		this.expandableListView = expandableListView;
		this.parentAdapter = parentAdapter;
		this.imageLoader = uiUtils;
		this.imageOptions = imageLoader;
		this.fontProvider = fontProvider;
		this.crashlytics = crashlytics;
		this.inflater = LayoutInflater.from(context);
		// Each child row points back to its group, so it takes the group's colour.
		for (MenuItem item : menuItems) {
			for (MenuItem child : item.getChildren()) {
				child.setParentMenuItem(item);
			}
		}
	}

	/**
	 * The base row (icon and title) for items that open something; the row's tap opens the item.
	 */
	protected View createItemView(int groupPosition, MenuItem item, boolean tablet, boolean isChild) {
		View view = inflater.inflate(R.layout.nav_child_item, expandableListView, false);
		TextView title = view.findViewById(R.id.section_title);
		title.setText(item.getTitle());
		title.setTypeface(isChild ? fontProvider.getRegularTypeface() : fontProvider.getBoldTypeface());

		ImageView image = view.findViewById(R.id.section_image);
		if (item.getStyle() != null && item.getStyle().getImageUrl() != null) {
			imageLoader.loadImageWithTag(image, item.getStyle().getImageUrl(), imageOptions, null);
		} else {
			image.setVisibility(View.GONE);
		}

		// A group row that opens nothing gets no listener, so the list expands and collapses it.
		if (isChild || opensItself(item)) {
			view.setOnClickListener(v -> onItemClick(item, isChild ? groupPosition : -1));
		}
		return view;
	}

	private static boolean opensItself(MenuItem item) {
		switch (item.getType()) {
			case PAGE:
			case TAG:
				return item.getPage() != null;
			case WEB:
			case FACSIMILE:
			case APPLICATIONSETTINGS:
			case APPLICATIONFEEDBACK:
			case APPLICATIONRATE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * groupPosition is the group of a child row, -1 for a group row.
	 */
	void onItemClick(MenuItem item, int groupPosition) {
		crashlytics.log("Menu item clicked: " + item.getTitle());
		switch (item.getType()) {
			case PAGE:
				Page page = item.getPage();
				if (page == null) {
					break;
				}
				if (groupPosition >= 0 && menuItems.get(groupPosition).getPage() != null) {
					// A child opens its parent section at the child's tab.
					MenuItem parent = menuItems.get(groupPosition);
					clickListener.openPage(item.getTitle(), parent.getPage().getKey(), parent.getPage().getId(),
							parent.getChildren().indexOf(item), false, item.getColor());
				} else {
					clickListener.openPage(item.getTitle(), page.getKey(), page.getId(), -1, false, item.getColor());
				}
				break;
			case TAG:
				Page tag = item.getPage();
				if (tag != null) {
					clickListener.openSection(item.getTitle(), tag.getId(), 0, false, item.getColor());
				}
				break;
			case WEB:
				clickListener.openWebItem(item);
				break;
			case FACSIMILE:
				clickListener.openFacsimile();
				break;
			case APPLICATIONSETTINGS:
				clickListener.openSettings();
				break;
			case APPLICATIONFEEDBACK:
				clickListener.openFeedback();
				break;
			case APPLICATIONRATE:
				clickListener.openRateApp();
				break;
			default:
				break;
		}
	}

	@Override
	public int getGroupCount() {
		return menuItems.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return menuItems.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildItemCount(int groupPosition) {
		return menuItems.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return menuItems.get(groupPosition).getChildren().get(childPosition);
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return createItemView(groupPosition, menuItems.get(groupPosition), tablet, false);
	}

	@Override
	public View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MenuItem item = menuItems.get(groupPosition).getChildren().get(childPosition);
		return createItemView(groupPosition, item, tablet, true);
	}
}
