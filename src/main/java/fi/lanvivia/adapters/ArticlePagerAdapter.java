/*
 * Pages through a list of articles, with one ISWebView per pager position. Each view is tagged
 * with its article and recorded in the inherited webViews map under its position, so the base
 * class can look it up to destroy or track it. Load priority favours the page the pager is on and
 * the article the reader was opened with. The tags let getItemPosition find a view's new index
 * after the list changes.
 */
package fi.lanvivia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import fi.lanvivia.R;
import fi.lanvivia.activities.BaseActivity;
import fi.lanvivia.model.Article;
import fi.lanvivia.model.Cacheable;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.ui.JsMessageListener;
import fi.lanvivia.utils.UiUtils;

import java.util.List;

public class ArticlePagerAdapter extends WebViewPagerAdapter {
	/** The article the reader was opened on; it loads at high priority wherever it sits. */
	private static long openedArticleId = -1;

	/**
	 * The same list object the constructor received, viewed as List<Object> through an unchecked
	 * cast, so changes made by the caller show up here.
	 */
	private List<Object> articles;
	private JsMessageListener jsListener;

	public ArticlePagerAdapter(Context context, UiUtils imageLoader, ViewPager viewPager,
	                           List<Article> articles, JsMessageListener jsListener) {
		super(context, imageLoader, viewPager);
		this.articles = (List<Object>) (List) articles;
		this.jsListener = jsListener;
	}

	private View createArticleView(ViewGroup collection, int position, Article article) {
		Cacheable.LoadPriority priority;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and added to the collection below; instantiateItem returns the
		// view itself, which is why isViewFromObject compares by identity.
		View view = inflater.inflate(R.layout.article_view, null);
		ISWebView webView = imageLoader.setupWebView(view);
		webView.setJavascriptEventListener(jsListener);

		if(context instanceof BaseActivity) {
			// detect scroll changes and send them to the activity
			webView.setOnScrollChangedCallback(this::onScrollChanged);
		}

		view.setTag(article);
		collection.addView(view);
		// Keyed by pager position; destroyItem in the base class removes the entry under that same
		// position.
		webViews.put(position, webView); // add to collection
		// The page at currentPosition and the opened article load at high priority. Neighbours the
		// pager creates ahead load at medium.
		priority = position == currentPosition || article.getId() == openedArticleId
				? Cacheable.LoadPriority.HIGH : Cacheable.LoadPriority.MEDIUM;
		// Example: with currentPosition 3 and the pager building pages 2, 3 and 4, page 3 loads
		// HIGH and pages 2 and 4 load MEDIUM, unless one of them holds the id set through
		// setOpenedArticleId.
		webView.load(article, priority, false, true);
		return view;
	}

	/**
	 * Registered only when the context is a BaseActivity, so the cast cannot fail; the scroll
	 * direction is ignored.
	 */
	private void onScrollChanged(boolean directionDown) {
		((BaseActivity)context).dismissFlaggedSnackbar();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		super.destroyItem(collection, position, view);
	}

	public static void setOpenedArticleId(long articleId) {
		openedArticleId = articleId;
	}

	public List<Object> getArticles() {
		return articles;
	}

	@Override
	public int getCount() {
		return articles == null ? 0 : articles.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Finds where the view's tagged article sits now by equality; views with no tag, or whose
		// article left the list, fall back to PagerAdapter's default answer.
		if(object instanceof View) {
			Object tag = ((View)object).getTag();
			if(tag != null) {
				int idx = articles.indexOf(tag);
				if(idx != -1) {
					return idx;
				}
			}
		}
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		Article article = (Article)articles.get(position);
		return createArticleView(collection, position, article);
	}

	@Override
	public Object getCacheable() {
		if(articles == null) {
			return null;
		}
		return articles.get(currentPosition);
	}
}
