// Stand-in for it.sephiroth.android.library.bottomnavigation.BottomNavigation (bottom-navigation library, served only before AndroidX): the bar of menu items with selection, badges and hiding.
package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import fi.lanvivia.R;

public class BottomNavigation extends FrameLayout implements BottomBehavior.OnExpandStatusChangeListener {

    public interface OnMenuItemSelectionListener {
        void onMenuItemSelect(int itemId, int position, boolean fromUser);

        void onMenuItemReselect(int itemId, int position, boolean fromUser);
    }

    /** Told when the bar is shown or hidden. */
    public interface BottomBarListener {
        void onExpandStatusChanged(boolean expanded, boolean animate);
    }

    protected MenuParser.Menu menu;

    private final BadgeProvider badgeProvider;
    private LinearLayout itemsContainer;
    private int selectedIndex = 0;
    private boolean expanded = true;
    private boolean tabletStyle;
    private OnMenuItemSelectionListener listener;
    private BottomBarListener bottomBarListener;

    public BottomNavigation(Context context) {
        this(context, null);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the menu resource and the badge provider name are read here; the library's other
        // view attributes have no effect on this bar.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigation);
        int menuRes = a.getResourceId(R.styleable.BottomNavigation_bbn_entries, 0);
        String providerName = a.getString(R.styleable.BottomNavigation_bbn_badgeProvider);
        a.recycle();

        badgeProvider = newBadgeProvider(context, providerName);
        if (menuRes != 0) {
            setItems(MenuParser.inflateMenu(context, menuRes));
        }
    }

    private BadgeProvider newBadgeProvider(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return new BadgeProvider(this);
        }
        String className = name.startsWith(".") ? context.getPackageName() + name : name;
        try {
            return (BadgeProvider) Class.forName(className, true, context.getClassLoader())
                    .getConstructor(BottomNavigation.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create badge provider " + className, e);
        }
    }

    protected void setItems(MenuParser.Menu menu) {
        this.menu = menu;
        if (selectedIndex >= menu.getItemsCount()) {
            selectedIndex = -1;
        }
        initializeItems(selectedIndex);
    }

    /** Builds one view per menu item (icon, title, badge) and marks the selected one. */
    protected void initializeItems(int selectedIndex) {
        if (itemsContainer == null) {
            itemsContainer = new LinearLayout(getContext());
            itemsContainer.setId(R.id.bbn_layoutManager);
            itemsContainer.setGravity(Gravity.CENTER);
            addView(itemsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        itemsContainer.removeAllViews();
        for (int i = 0; i < menu.getItemsCount(); i++) {
            final int position = i;
            BottomNavigationItem item = menu.getItemAt(i);
            ItemView view = new ItemView(getContext(), item);
            view.setOnClickListener(v -> onItemClick(position));
            itemsContainer.addView(view, tabletStyle
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            view.setBadge(badgeProvider.getBadge(item.getId()));
        }
        updateSelection();
    }

    private void onItemClick(int position) {
        BottomNavigationItem item = menu.getItemAt(position);
        if (!item.isEnabled()) {
            return;
        }
        if (position == selectedIndex) {
            if (listener != null) {
                listener.onMenuItemReselect(item.getId(), position, true);
            }
            return;
        }
        selectedIndex = position;
        updateSelection();
        if (listener != null) {
            listener.onMenuItemSelect(item.getId(), position, true);
        }
    }

    private void updateSelection() {
        if (itemsContainer == null) {
            return;
        }
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            ((ItemView) itemsContainer.getChildAt(i)).setChecked(i == selectedIndex, menu);
        }
    }

    /** An index outside the items (such as -1) leaves no item selected. */
    public void setSelectedIndex(int position, boolean animate) {
        if (menu == null) {
            selectedIndex = position;
            return;
        }
        int index = position >= 0 && position < menu.getItemsCount() ? position : -1;
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        updateSelection();
        if (index >= 0 && listener != null) {
            listener.onMenuItemSelect(menu.getItemAt(index).getId(), index, false);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getMenuItemTitle(int position) {
        return menu != null && position >= 0 && position < menu.getItemsCount()
                ? menu.getItemAt(position).getTitle() : null;
    }

    public void setOnMenuItemClickListener(OnMenuItemSelectionListener listener) {
        this.listener = listener;
    }

    public void setBottomBarListener(BottomBarListener listener) {
        this.bottomBarListener = listener;
    }

    /** Tablet style: items keep their own width, centred, instead of sharing the bar. */
    public void setTabletStyle(boolean tabletStyle) {
        if (this.tabletStyle != tabletStyle) {
            this.tabletStyle = tabletStyle;
            if (menu != null) {
                initializeItems(selectedIndex);
            }
        }
    }

    public BadgeProvider getBadgeProvider() {
        return badgeProvider;
    }

    /** Redraws the badge of the item from the badge provider. */
    public void invalidateBadge(int itemId) {
        if (itemsContainer == null) {
            return;
        }
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            ItemView view = (ItemView) itemsContainer.getChildAt(i);
            if (view.itemId == itemId) {
                view.setBadge(badgeProvider.getBadge(itemId));
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Slides the bar out of (or back into) view and tells the behaviour's listener, else this view. */
    public void setExpanded(boolean expanded, boolean animate) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        float translation = expanded ? 0 : getHeight();
        if (animate) {
            animate().translationY(translation)
                    .setDuration(getResources().getInteger(R.integer.bbn_hide_animation_duration)).start();
        } else {
            setTranslationY(translation);
        }
        BottomBehavior behavior = getBottomBehavior();
        if (behavior != null) {
            behavior.dispatchExpandStatus(expanded, animate);
        } else {
            onExpandStatusChanged(expanded, animate);
        }
    }

    @Override
    public void onExpandStatusChanged(boolean expanded, boolean animate) {
        if (bottomBarListener != null) {
            bottomBarListener.onExpandStatusChanged(expanded, animate);
        }
    }

    /** The nearest CoordinatorLayout holding the bar, or null. */
    public CoordinatorLayout getCoordinatorLayout() {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof CoordinatorLayout) {
                return (CoordinatorLayout) parent;
            }
        }
        return null;
    }

    private BottomBehavior getBottomBehavior() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof BottomBehavior) {
            return (BottomBehavior) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BottomBehavior behavior = getBottomBehavior();
        if (behavior != null) {
            behavior.setOnExpandStatusChangeListener(this);
        }
    }

    /** One item: icon above title, with the badge at the top end. */
    private static class ItemView extends FrameLayout {
        final int itemId;
        private final ImageView icon;
        private final TextView title;
        private final ImageView badge;

        ItemView(Context context, BottomNavigationItem item) {
            super(context);
            itemId = item.getId();
            setId(itemId);
            setEnabled(item.isEnabled());
            setContentDescription(item.getTitle());

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            icon.setImageDrawable(item.getIcon(context));
            title = new TextView(context);
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            column.addView(icon);
            column.addView(title);
            addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            badge = new ImageView(context);
            addView(badge, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }

        void setChecked(boolean checked, MenuParser.Menu menu) {
            setSelected(checked);
            int color = checked ? menu.getColorActive() : menu.getColorInactive();
            title.setTextColor(color);
            if (icon.getDrawable() != null) {
                icon.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        void setBadge(Drawable drawable) {
            badge.setImageDrawable(drawable);
            badge.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        }
    }
}
