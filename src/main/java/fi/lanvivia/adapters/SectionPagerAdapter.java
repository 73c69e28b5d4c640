package fi.lanvivia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import fi.lanvivia.R;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.Page;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.utils.UiUtils;

/**
 * Pager of a section: the page itself at position 0, then its children. Each position shows the
 * page's SectionWebView (layout section_view).
 */
public class SectionPagerAdapter extends WebViewPagerAdapter {
	private final Page page;

	public SectionPagerAdapter(Context context, UiUtils imageLoader, Page page, ViewPager viewPager) {
		super(context, imageLoader, viewPager);
		this.page = page;
	}

	/**
	 * Inflates the page view, adds it to the container and starts loading the page. The page at
	 * the current position loads at high priority, the neighbours at medium.
	 */
	protected View createPageView(ViewGroup container, Page page, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.section_view, container, false);
		ISWebView webView = imageLoader.setupSectionWebView(page, view);
		view.setTag(page);
		container.addView(view);
		webViews.put(position, webView);
		webView.load(page, position == currentPosition ? Cacheable.LoadPriority.HIGH : Cacheable.LoadPriority.MEDIUM,
				false, true);
		return view;
	}

	/** The page at a pager position: 0 is the section page, the others its children. */
	Page pageAt(int position) {
		if (page == null || position < 0 || position > page.getChildren().size()) {
			return null;
		}
		return position == 0 ? page : page.getChildren().get(position - 1);
	}

	@Override
	public int getCount() {
		return page == null ? 0 : page.getChildren().size() + 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPageView(container, pageAt(position), position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object getCacheable() {
		return pageAt(currentPosition);
	}
}
