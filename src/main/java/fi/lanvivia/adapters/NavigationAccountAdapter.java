/*
 * Shows a fixed, non-expandable list of account actions in the navigation drawer, one group per
 * AccountItem constant in declaration order. Groups have no children, so the child callbacks
 * return empty values. Clicking a row passes its constant to the AccountActionListener, which
 * performs the action.
 */
package fi.lanvivia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fi.lanvivia.R;
import fi.lanvivia.ui.AnimatedExpandableListView;

public class NavigationAccountAdapter extends AnimatedExpandableListView.ExpandableAdapter {
	private final Context context;
	private final AccountActionListener listener;

	public interface AccountActionListener {
		void onAccountItemSelected(AccountItem item);
	}

	public NavigationAccountAdapter(Context context, AccountActionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Declaration order sets the row order, because positions index straight into values().
	 */
	public enum AccountItem {
		SETTINGS(R.drawable.ic_settings, R.string.account_settings),
		SUBSCRIPTIONS(R.drawable.ic_subscriptions, R.string.account_subscriptions),
		LOGOUT(R.drawable.ic_logout, R.string.login_title_out);

		int iconRes;
		int textRes;

		AccountItem(int iconRes, int textRes) {
			this.iconRes = iconRes;
			this.textRes = textRes;
		}

		public int getTextRes() {
			return textRes;
		}
	}

	private void onItemClicked(AccountItem item, View view) {
		listener.onAccountItemSelected(item);
	}

	/**
	 * No group has children (getChildItemCount returns 0), so the child callbacks are never asked
	 * for real data.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getChildItemCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The position must lie within values(), which getGroupCount guarantees to a list that
		// asks only within the count.
		return AccountItem.values()[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return AccountItem.values().length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so every row is bound fresh.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final AccountItem item = AccountItem.values()[groupPosition];
		// Inflating against the parent without attaching keeps the layout params that the parent
		// expects.
		View view = LayoutInflater.from(context).inflate(R.layout.nav_child_item, parent, false);

		ImageView image = view.findViewById(R.id.section_image);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(item.iconRes);
		((TextView) view.findViewById(R.id.section_title)).setText(item.textRes);
		view.setOnClickListener(v -> onItemClicked(item, v));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are just positions, so they are not reported as stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
