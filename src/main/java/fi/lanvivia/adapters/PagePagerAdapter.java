/*
 * Pages through the app's sections, keeping its own Page list next to the section adapter it
 * extends. Pages can be found by position or by key. When the personalized-frontpage preference
 * changes, refreshPersonalizedFrontpage rewrites the frontpage's id and URL and reloads any web
 * view showing that page.
 */
package fi.lanvivia.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.Page;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.utils.UiUtils;

import java.util.List;

public class PagePagerAdapter extends SectionPagerAdapter {
	private List<Page> pages2;
	private Configuration configuration;
	private PreferenceManager preferences;

	public PagePagerAdapter(Context context, UiUtils imageLoader, List<Page> pages,
	                        ViewPager viewPager, Configuration configuration, PreferenceManager preferences) {
		// The parent gets null for its list, so getCount and instantiateItem read pages2 instead.
		super(context, imageLoader, null, viewPager);
		this.pages2 = pages;
		this.configuration = configuration;
		this.preferences = preferences;
	}

	/**
	 * Linear scan by key; when no key matches it returns 0, not -1, so callers always get a usable
	 * index.
	 */
	public int indexOfPage(String key) {
		for(int i = 0; i < pages2.size(); i++) {
			if(pages2.get(i).getKey().equals(key)) {
				return i;
			}
		}
		return 0;
	}

	public Page getPage(int index) {
		// Guards null and indexes past the end, returning null so callers can test for a missing
		// page.
		if(pages2 == null || (index > (pages2.size() - 1))) {
			return null;
		}
		return pages2.get(index);
	}

	public Page getPageByKey(String key) {
		int index = indexOfPage(key);
		return getPage(index);
	}

	/**
	 * Does nothing without a configuration or when no page is found. The preference sets the
	 * direction of the swap.
	 */
	public void refreshPersonalizedFrontpage() {
		if(configuration != null) {
			final Page pageFrontpage;
			final long newId, oldId;
			final boolean isPersonalized = preferences.isPersonalizedFrontpage();
			// switch the frontpage between the default id 1 and the personalized id
			oldId = isPersonalized ? 1L : configuration.getPersonalizedFrontpageId();
			// Example: personalized on with configuration id 42 gives oldId 1 and newId 42, so a
			// URL ending "/1" becomes one ending "/42"; turning it off swaps them back.
			newId = isPersonalized ? configuration.getPersonalizedFrontpageId() : 1L;
			pageFrontpage = getPageByKey("etusivu");
			if(pageFrontpage != null) {
				pageFrontpage.setId(newId);
				final String url = pageFrontpage.getUrl();
				// The URL is edited in place on the shared Page, so every holder of that object
				// sees the new URL.
				pageFrontpage.setUrl(url.replace("/" + oldId, "/" + newId));
				// Only web views whose cacheable equals the frontpage reload; the others keep
				// their content.
				for(ISWebView v : webViews.values()) {
					if(v.getCacheable().equals(pageFrontpage)) {
						v.reload();
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return pages2 != null ? pages2.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		final Page page = pages2.get(position);
		return createPageView(collection, page, position);
	}

	@Override
	public Object getCacheable() {
		return getPage(currentPosition);
	}
}
