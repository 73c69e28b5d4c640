// Stand-in for it.sephiroth.android.library.bottomnavigation.MenuParser (bottom-navigation library, served only before AndroidX): reads the bar's items from a menu resource.
package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fi.lanvivia.R;

public class MenuParser {
    // android:icon, enabled, id, title, titleCondensed, in ascending attribute order as obtainStyledAttributes needs
    private static final int[] ITEM_ATTRS = {
            android.R.attr.icon, android.R.attr.enabled, android.R.attr.id, android.R.attr.title,
            android.R.attr.titleCondensed};

    /** The items of a menu resource and the colours given on its menu tag. */
    public static class Menu {
        private BottomNavigationItem[] items = new BottomNavigationItem[0];
        private int colorActive = 0xDE000000;
        private int colorInactive = 0x8A000000;

        public BottomNavigationItem[] getItems() {
            return items;
        }

        public void setItems(BottomNavigationItem[] items) {
            this.items = items;
        }

        public BottomNavigationItem getItemAt(int index) {
            return items[index];
        }

        public int getItemsCount() {
            return items.length;
        }

        public int getColorActive() {
            return colorActive;
        }

        public int getColorInactive() {
            return colorInactive;
        }
    }

    public static Menu inflateMenu(Context context, int menuRes) {
        Menu menu = new Menu();
        List<BottomNavigationItem> items = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(menuRes)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only the active and inactive item colours are read from the menu tag; the
                // library's other menu-tag attributes are not read, so items always use one of
                // these two colours.
                if ("menu".equals(parser.getName())) {
                    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationMenu);
                    menu.colorActive = a.getColor(R.styleable.BottomNavigationMenu_bbn_itemColorActive, menu.colorActive);
                    menu.colorInactive = a.getColor(R.styleable.BottomNavigationMenu_bbn_itemColorInactive, menu.colorInactive);
                    a.recycle();
                } else if ("item".equals(parser.getName())) {
                    TypedArray a = context.obtainStyledAttributes(attrs, ITEM_ATTRS);
                    items.add(new BottomNavigationItem(a.getResourceId(2, View.NO_ID), a.getResourceId(0, 0),
                            a.getString(3), a.getBoolean(1, true), a.getString(4)));
                    a.recycle();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new InflateException("Cannot read menu " + menuRes, e);
        }
        menu.items = items.toArray(new BottomNavigationItem[0]);
        return menu;
    }
}
