/*
 * Builds navigation-menu rows for news-tip entries: a header row with an expand arrow, and contact
 * rows for mail, phone, text and WhatsApp. Clicking a contact row passes the item's title to the
 * matching MenuActionListener method, so the title carries the address or number. Each contact row
 * bound here is stored as the single cached view for its item type. getView reuses a cached view
 * only when it was built for the very same item and is not attached to a parent.
 */
package fi.lanvivia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fi.lanvivia.R;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.model.MenuItem;
import fi.lanvivia.ui.AnimatedExpandableListView;
import fi.lanvivia.utils.UiUtils;

import java.util.HashMap;

public class MenuViewFactory {
	/**
	 * Each method receives the clicked item's title, not a separate address field.
	 */
	public interface MenuActionListener {
		void openMail(String email);
		void openPhone(String number);
		void openText(String number);
		void openWhatsApp(String number);
	}

	private Context context;
	private MenuActionListener listener;
	/**
	 * One view per type; it is reused only for the item it was bound to and only while detached.
	 */
	private HashMap<MenuItem.MenuItemType, View> viewCache;

	public MenuViewFactory(Context context, MenuActionListener listener) {
		viewCache = new HashMap<>();
		this.context = context;
		this.listener = listener;
	}

	private void onMailClick(MenuItem item, View v) {
		listener.openMail(item.getTitle());
	}

	private void onPhoneClick(MenuItem item, View v) {
		listener.openPhone(item.getTitle());
	}

	private void onTextClick(MenuItem item, View v) {
		listener.openText(item.getTitle());
	}

	private void onWhatsAppClick(MenuItem item, View v) {
		listener.openWhatsApp(item.getTitle());
	}

	/**
	 * Shared binding for every contact row. An image loads only when the item's style gives a URL.
	 * The title is always set. The view is then registered in the cache.
	 */
	private void bindBaseItem(View view, MenuItem item, UiUtils imageLoader, ImageLoader loader) {
		if(item.getStyle() != null && item.getStyle().getImageUrl() != null) {
			ImageView imageView = view.findViewById(R.id.section_image);
			imageLoader.loadImageWithTag(imageView, item.getStyle().getImageUrl(), loader, null);
		}
		TextView toolsTitle = view.findViewById(R.id.section_title);
		toolsTitle.setText(item.getTitle());
		// The view is cached here, so later getView calls for this same item may return it.
		view.setTag(item);
		// Replaces any earlier view cached for this type, so only the most recently built row of
		// each type can be reused.
		viewCache.put(item.getType(), view);
	}

	private void bindMailItem(View view, MenuItem item, UiUtils imageLoader, ImageLoader loader) {
		bindBaseItem(view, item, imageLoader, loader);
		view.setOnClickListener(v -> onMailClick(item, v));
	}

	private void bindPhoneItem(View view, MenuItem item, UiUtils imageLoader, ImageLoader loader) {
		bindBaseItem(view, item, imageLoader, loader);
		view.setOnClickListener(v -> onPhoneClick(item, v));
	}

	private void bindTextItem(View view, MenuItem item, UiUtils imageLoader, ImageLoader loader) {
		bindBaseItem(view, item, imageLoader, loader);
		view.setOnClickListener(v -> onTextClick(item, v));
	}

	private void bindWhatsAppItem(View view, MenuItem item, UiUtils imageLoader, ImageLoader loader) {
		bindBaseItem(view, item, imageLoader, loader);
		view.setOnClickListener(v -> onWhatsAppClick(item, v));
	}

	/**
	 * Example: two mail items A and B built in turn leave B's row in the cache; asking for A again
	 * inflates a new row, because the tag check uses identity and sees B.
	 */
	public View getView(MenuItem item, UiUtils imageLoader, ImageLoader loader) {
		// The cached view is returned only for the item it was bound to and when it has no parent.
		View cached = viewCache.get(item.getType());
		// A view with a parent is still on screen, and handing it out again would fail when it is
		// added to a second parent.
		if(cached != null && cached.getTag() == item && cached.getParent() == null) {
			return cached;
		}

		View view = LayoutInflater.from(context).inflate(R.layout.nav_child_item, null);
		// Types outside these four get the inflated layout with no title, image, click handler or
		// cache entry.
		switch(item.getType()) {
			case NEWSTIPPHONE:
				bindPhoneItem(view, item, imageLoader, loader);
				break;
			case NEWSTIPTEXT:
				bindTextItem(view, item, imageLoader, loader);
				break;
			case NEWSTIPMAIL:
				bindMailItem(view, item, imageLoader, loader);
				break;
			case NEWSTIPWHATSAPP:
				bindWhatsAppItem(view, item, imageLoader, loader);
				break;
		}
		return view;
	}

	/**
	 * Always inflates a fresh header, so the arrow state is read from the list at call time, never
	 * from a cached view.
	 */
	public View createNewsTipView(MenuItem item, int groupPosition, AnimatedExpandableListView expandableListView, UiUtils imageLoader, ImageLoader loader) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.nav_news_tip_item, null);
		TextView newsTitle = convertView.findViewById(R.id.news_tip_text);
		newsTitle.setText(item.getTitle());
		if(item.getStyle() != null && item.getStyle().getImageUrl() != null) {
			ImageView imageView = convertView.findViewById(R.id.news_tip_icon);
			imageLoader.loadImageWithTag(imageView, item.getStyle().getImageUrl(), loader, null);
		}

		ImageView grpIndArrow = convertView.findViewById(R.id.groupindicator_arrow);
		// The arrow drawable switches by state: state_expanded while the group is open,
		// state_empty otherwise.
		grpIndArrow.setImageState(new int[] {expandableListView.isGroupExpanded(groupPosition) ?
				android.R.attr.state_expanded : android.R.attr.state_empty}, false);
		return convertView;
	}
}
