/*
 * Shows pictures full screen in a swipeable pager with back and share buttons. onCreate reads the
 * article id, image id and image URL extras. A URL gives a one-picture pager at once; otherwise
 * the article is fetched on an IO thread and its pictures are shown on the main thread when it
 * arrives. Both paths build an ImagePagerAdapter, which reports control visibility back through
 * setControlsVisibility, and then restore the page from saved state or from the requested image
 * id. The builder class writes the extras that onCreate reads.
 */
package fi.lanvivia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.instantapps.InstantApps;

import javax.inject.Inject;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.model.Article;
import fi.lanvivia.model.Picture;
import fi.lanvivia.ui.ImagePagerAdapter;
import fi.lanvivia.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageSlideActivity extends MultiSwipeBackActivity implements View.OnClickListener, ImagePagerAdapter.ControlsVisibilityListener {

    @Inject ShareUtils shareUtils;

    @Inject ImageLoader apiService;
    private ImagePagerAdapter pagerAdapter2;
    RelativeLayout buttonSection;

	private ViewPager viewPager;

    private long articleId;
    private long imageId;

    private Article article;

    private String imageUrl;

    private Subscription articleSubscription;

    private void showArticleImages(Bundle savedInstanceState, Article article) {
        // The article is kept in a field so sharing can use it once loaded.
        this.article = article;

        List<Picture> pictures = article.getPictures();
        pagerAdapter2 = new ImagePagerAdapter(this, getSwipeBackLayout(), pictures, apiService, storageHelper);
        pagerAdapter2.setVisibilityListener(this);

        viewPager.setAdapter(pagerAdapter2);

        restoreCurrentItem(savedInstanceState, pictures);
    }

    private void loadArticle(Bundle savedInstanceState) {
        // Errors are dropped, leaving the pager without an adapter. The subscription is kept so
        // onDestroy can cancel a fetch still running.
        articleSubscription = sectionRepository.getArticle2(articleId, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    article -> showArticleImages(savedInstanceState, article),
                    error -> {
                        // ignore
                    }
                );
    }

    private void showSingleImage(Bundle savedInstanceState) {
        // Wraps the URL in a one-item list so the same adapter and restore logic serve both modes.
        List<Picture> pictures = new ArrayList<>();

        Picture picture = new Picture();
        picture.setUrl(imageUrl);
        pictures.add(picture);

        pagerAdapter2 = new ImagePagerAdapter(this, getSwipeBackLayout(), pictures, apiService, storageHelper);
        pagerAdapter2.setVisibilityListener(this);

        viewPager.setAdapter(pagerAdapter2);

        restoreCurrentItem(savedInstanceState, pictures);
    }

    private void restoreCurrentItem(Bundle savedInstanceState, List<Picture> pictures) {
        int currentItem = 0;

        // After a restore the saved pager index wins. Otherwise the last picture whose id equals
        // imageId is chosen, e.g. ids 5, 9, 12 with imageId 9 give index 1; no match leaves index
        // 0.
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt("current_item");
        } else {
            for (int i = 0; i < pictures.size(); i++) {
                if (pictures.get(i).getId() == imageId) {
                    currentItem = i;
                }
            }
        }

        viewPager.setCurrentItem(currentItem);
    }

    private void shareCurrent() {
        // In article mode nothing is shared until the article has loaded. In URL mode the bare URL
        // is sent as plain text without a chooser.
        if (imageUrl == null) {
            if (article != null) {
                startActivity(shareUtils.createShareChooser(article, getPackageManager(), getString(R.string.chooser_tip)));
            }
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);
            startActivity(shareIntent);
        }
    }

    @Override
    public void setControlsVisibility(int visibility) {
        // The adapter calls this to show or hide the button bar.
        buttonSection.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            finish();
        } else if (v.getId() == R.id.shareButton) {
            shareCurrent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanviViaApplication.getComponent(this).inject(this);

	    initSwipeBackLayout(R.layout.activity_image_slide, 10, .1f, true);

        // The viewer follows the user's rotation setting rather than a fixed orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Missing ids default to -1, and a non-null image_url selects single-image mode.
        articleId = getIntent().getLongExtra("article_id", -1);
        imageId = getIntent().getLongExtra("image_id", -1);
        imageUrl = getIntent().getStringExtra("image_url");

        if (imageUrl == null) {
            loadArticle(savedInstanceState);
        } else {
            showSingleImage(savedInstanceState);
        }

        buttonSection = (RelativeLayout) findViewById(R.id.buttonSection);

        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        ImageButton shareButton = (ImageButton) findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);

        shareButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

	    // Sharing is hidden in instant apps.
	    if (InstantApps.getPackageManagerCompat(this).isInstantApp()) {
		    shareButton.setVisibility(View.GONE);
	    }

	    ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current pager index is saved under the key restoreCurrentItem reads.
        outState.putInt("current_item", viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending article fetch so its callback cannot touch the pager after
        // destruction.
        if (articleSubscription != null) {
            articleSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    /**
     * Collects extras under the keys onCreate reads. Each setter returns the builder for chaining,
     * and unset values fall back to onCreate's defaults.
     */
    public static class ImageSlideBuilder {
        private final Bundle extras;

        public ImageSlideBuilder() {
            extras = new Bundle();
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, ImageSlideActivity.class);
            intent.putExtras(extras);
            return intent;
        }

        public ImageSlideBuilder setArticleId(long articleId) {
            extras.putLong("article_id", articleId);
            return this;
        }

        public ImageSlideBuilder setImageId(long imageId) {
            extras.putLong("image_id", imageId);
            return this;
        }

        public ImageSlideBuilder setImageUrl(String imageUrl) {
            extras.putString("image_url", imageUrl);
            return this;
        }
    }
}
