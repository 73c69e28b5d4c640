/*
 * Base for pager adapters that report which item the pager is showing to an AnalyticsManager,
 * which the application component injects in the constructor. Callers bracket each visible stretch
 * with startTracking and stopTracking. startTracking takes a snapshot of the subclass's current
 * item and reports a page view. stopTracking reports a disappearance for that same snapshot and
 * then clears it. For web view adapters, the page view waits for keywords read from the page's
 * script context, so it is reported asynchronously from the WebView callback.
 */
package fi.lanvivia.adapters;

import android.content.Context;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.fenravo.sanomakit.analytics.base.model.SKLeikiInformation;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.model.LeikiKeywords;

public abstract class AnalyticsPagerAdapter extends PagerAdapter {
	AnalyticsManager analytics;

	private String pageKey;
	/**
	 * Wall-clock milliseconds at the last startTracking; stopTracking subtracts it to get the
	 * dwell time.
	 */
	private long shownAt;
	private String leikiScript;
	/**
	 * Snapshot of getCacheable() taken at startTracking, so stopTracking reports the item that was
	 * shown even if the position has changed since; null between a stop and the next start.
	 */
	private Object cachedItem;
	private Gson gson;

	AnalyticsPagerAdapter(Context context) {
		LanviViaApplication.getComponent(context).inject(this);
		gson = new Gson();
		// Script that yields window.utag_data.leikiKeywords when present, otherwise null.
		leikiScript = "(function() {if(window.utag_data && window.utag_data.leikiKeywords) {return window.utag_data.leikiKeywords;} return null;})()";
	}

	public abstract Object getCacheable();

	/**
	 * A dwell time of 0 is how startTracking asks for a page view; a positive one marks the page
	 * as gone. Snapshots that are null or not Cacheable report nothing.
	 */
	private void flushTracking(long dwellTime) {
		if(cachedItem == null) {
			return;
		}

		if(cachedItem instanceof Cacheable) { // track only Cacheables
			Cacheable cacheable = (Cacheable)cachedItem;
			if(dwellTime > 0) {
				analytics.trackPageDisappear(cacheable);
			} else {
				if(this instanceof WebViewPagerAdapter) {
					final WebViewPagerAdapter webViewAdapter = (WebViewPagerAdapter)AnalyticsPagerAdapter.this;
					WebView webView = webViewAdapter.findWebView(cacheable);
					if(webView != null) {
						// Tracking continues in the callback once the page answers, so return here
						// to avoid a second, keyword-less view.
						webView.evaluateJavascript(leikiScript, value -> onLeikiKeywords(cacheable, value));
						return;
					}
				}
				// no matching web view, track without Leiki keywords
				analytics.trackPageView(cacheable, pageKey, null);
			}
		}
	}

	private SKLeikiInformation parseLeikiKeywords(String value) {
		// evaluateJavascript hands back a JSON-encoded result, so a JavaScript null arrives as the
		// text "null". Parse errors are printed and give null, so the page view is still reported,
		// just without keywords.
		if(value != null && !value.equals("null")) {
			try {
				LeikiKeywords leikiKeywords = gson.fromJson(value, LeikiKeywords.class);
				return toLeikiInformation(leikiKeywords);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void onLeikiKeywords(Cacheable cacheable, String value) {
		SKLeikiInformation information = parseLeikiKeywords(value);
		analytics.trackPageView(cacheable, pageKey, information);
	}

	private SKLeikiInformation toLeikiInformation(LeikiKeywords keywords) {
		SKLeikiInformation info = new SKLeikiInformation();
		info.setLeikiCompany(keywords.getKwComp());
		info.setLeikiContent(keywords.getKwCont());
		info.setLeikiIAB(keywords.getKwIab2());
		info.setLeikiIndustry(keywords.getKwInd());
		info.setLeikiLocation(keywords.getKwLoc());
		info.setLeikiSmartSegments(keywords.getBrandsf());
		return info;
	}

	/**
	 * Order matters: the snapshot and pageKey must be set before flushTracking, which reads both.
	 */
	public void startTracking(String pageKey) {
		shownAt = System.currentTimeMillis();
		cachedItem = this.getCacheable();
		this.pageKey = pageKey;
		flushTracking(0);
	}

	public void stopTracking() {
		// The snapshot is cleared only after the flush, so a second stop without a start reports
		// nothing.
		flushTracking(System.currentTimeMillis() - shownAt);
		cachedItem = null;
	}
}
