/*
 * Base for pagers whose pages are ISWebViews. It keeps a map from pager position to web view and a
 * current position that its subclasses and callers set. Bulk calls pause, resume, reload or
 * destroy every live web view. showPage resumes only the visible one. destroyItem tears a page's
 * web view down as the pager drops it, so the map holds only live pages. findWebView lets the
 * analytics base locate the view for a tracked item.
 */
package fi.lanvivia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import fi.lanvivia.model.Cacheable;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.utils.UiUtils;

import java.util.HashMap;

public abstract class WebViewPagerAdapter extends AnalyticsPagerAdapter {
	/**
	 * Keyed by pager position; subclasses add entries when they build pages, and destroyItem
	 * removes them.
	 */
	HashMap<Integer, ISWebView> webViews = new HashMap<>();
	Context context;
	UiUtils imageLoader;
	/**
	 * Set through setCurrentPosition; subclasses use it to choose the tracked item and the load
	 * priority.
	 */
	int currentPosition;

	public WebViewPagerAdapter(Context context, UiUtils imageLoader, ViewPager viewPager) {
		super(context);

		this.context = context;
		this.imageLoader = imageLoader;
	}

	public ISWebView getCurrentWebView() {
		return webViews.get(currentPosition);
	}

	/**
	 * Matches by equality against each view's cacheable; returns null when no live view shows the
	 * item.
	 */
	public ISWebView findWebView(Cacheable cacheable) {
		for(ISWebView webView : webViews.values()) {
			if(cacheable.equals(webView.getCacheable())) {
				return webView;
			}
		}
		return null;
	}

	public HashMap<Integer, ISWebView> getWebViews() {
		return webViews;
	}

	public void reloadAfterLogout() {
		for(ISWebView webView : webViews.values()) {
			// The reload waits for the script's callback, so the page sees the logout route before
			// it reloads.
			webView.evaluateJavascript("window.mal.route('logout')",
				value -> webView.reload());
		}
	}

	public void activateCurrent() {
		final ISWebView webView = getCurrentWebView();
		if(webView == null) {
			return;
		}
		webView.animateScrollToTop();
	}

	public void destroyAll() {
		for(ISWebView webView : webViews.values()) {
			webView.loadUrl("about:blank");
			webView.release();
			webView.destroy();
		}
		webViews.clear();
	}

	public void stopAll() {
		for(ISWebView webView : webViews.values()) {
			webView.superOnPause();
		}
	}

	public void resumeAll() {
		for(ISWebView webView : webViews.values()) {
			webView.onResume();
		}
	}

	public void pauseAll() {
		for(ISWebView webView : webViews.values()) {
			webView.onPause();
		}
	}

	public void reloadAll() {
		for(ISWebView webView : webViews.values()) {
			webView.reload();
		}
	}

	// Resume active WebView, pause others
	public void showPage(int position) {
		// Example: with views at 2, 3 and 4 and position 3, views 2 and 4 pause and view 3
		// resumes; a position with no view just pauses them all.
		for(Integer key : webViews.keySet()) {
			if(key != position) {
				webViews.get(key).onPause();
			}
		}
		if(webViews.containsKey(position)) {
			webViews.get(position).onResume();
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	// Move the WebView at position 0 to the given position
	public void moveWebView(int position) {
		// Does nothing if no view is stored under 0; any view already under position is replaced
		// in the map.
		if(webViews.containsKey(0)) {
			ISWebView webView = webViews.remove(0);
			webViews.put(position, webView);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view leaves the container before its web view is torn down. The web view is paused,
		// blanked, released and destroyed, in that order, and only if one is stored under this
		// position.
		container.removeView((View)object);
		ISWebView webView = webViews.remove(position);
		if(webView != null) {
			webView.onPause();
			webView.loadUrl("about:blank");
			webView.release();
			webView.destroy();
		}
	}
}
