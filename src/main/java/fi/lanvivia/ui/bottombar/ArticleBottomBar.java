/*
 * Builds the article view's bottom bar from a layout and routes clicks on its five buttons
 * (previous, next, comment, share, Facebook share) through one handler. That handler forwards each
 * click to an ArticleBottomBarListener and logs it. The constructor inflates the layout, injects
 * the tracker and starts with every button disabled and dimmed; callers then enable buttons, pick
 * the comment icon and set the icon color. One stored color is reapplied to all five icons
 * whenever the color or the comment icon changes. Show and hide changes come from a BottomBehavior
 * found in the bar's CoordinatorLayout parameters once it is attached. The listener is dropped on
 * detach.
 */
package fi.lanvivia.ui.bottombar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.instantapps.InstantApps;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.utils.CrashlyticsHelper;
import fi.lanvivia.utils.UiUtils;

import it.sephiroth.android.library.bottomnavigation.BottomBehavior;

/**
 * A bottom navigation view shown in the article view.
 */
public class ArticleBottomBar extends CustomBottomNavigation implements
    View.OnClickListener, BottomBehavior.OnExpandStatusChangeListener {

  UiUtils colorAnimator;

  /**
   * Filled during initViews through the application component; onClick logs every forwarded click
   * through it.
   */
  CrashlyticsHelper tracker;

  /**
   * The coordinator from the inflated layout, returned by getCoordinatorLayout; its touch listener
   * clears touchInProgress when a gesture ends there.
   */
  private CoordinatorLayout coordinatorLayout;

  /**
   * Listener for bottom bar button clicks and visibility changes.
   */
  public interface ArticleBottomBarListener {
    /**
     * Callback for when the bottom bar's visibility changes.
     */
    void onBottomBarVisibilityChanged(boolean peeking, boolean animate);

    void onPreviousClicked();

    void onNextClicked();

    void onCommentClicked();

    void onShareClicked();

    void onFacebookShareClicked();
  }

  public enum ButtonType {SEE_COMMENTS, ADD_COMMENT}

  private ArticleBottomBarListener listener;

  private View rootLayout;
  private View previousButton;
  private View nextButton;
  private View commentButton;
  private View shareButton;
  private View facebookShareButton;
  /**
   * Starts as SEE_COMMENTS to match the comments tooltip that initViews sets on the comment
   * button.
   */
  private ButtonType commentButtonType = ButtonType.SEE_COMMENTS;
  /**
   * Holds 0 until setIconsColors is called, and setCommentButtonType applies whatever value is
   * stored here.
   */
  private int iconsColor;

  /**
   * Set on ACTION_DOWN in onInterceptTouchEvent and cleared on ACTION_UP or ACTION_CANCEL, there
   * or in handleTouch; read through isTouchActive.
   */
  private boolean touchInProgress;
  /**
   * Read once in initViews from the instant-app check; while true, setShareEnabled keeps both
   * share buttons disabled.
   */
  private boolean sharingRestricted;

  public ArticleBottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Inflation and lookup happen in the constructor, so every view field is set before any setter
    // can be called.
    initViews();
  }

  /**
   * Sets the background color of the bar.
   *
   * @param color A color value.
   */
  public void setBackground(int color) {
    rootLayout.setBackgroundColor(color);
  }

  /**
   * Sets the button icon for the comment button.
   *
   * @param buttonType Type of the button.
   */
  public void setCommentButtonType(ButtonType buttonType) {
    commentButtonType = buttonType;
    // The image view is looked up on each call, while the tooltip goes on the button view that
    // wraps it.
    ImageView buttonImage = (ImageView) findViewById(R.id.comment_image_view);
    // A null type matches neither branch, so the icon and tooltip stay as they were while the
    // field still stores the null.
    if (commentButtonType == ButtonType.SEE_COMMENTS) {
      buttonImage.setImageResource(R.drawable.button_see_comment);
      TooltipCompat.setTooltipText(commentButton, getContext().getString(R.string.content_description_comments));
    } else if (commentButtonType == ButtonType.ADD_COMMENT) {
      
      buttonImage.setImageResource(R.drawable.button_add_comment);
      
      TooltipCompat.setTooltipText(commentButton, getContext().getString(R.string.content_description_comment));
    }
    
    // setImageResource puts in a new drawable that has no color filter yet, so the stored icon
    // color is applied again.
    updateIconColors();
  }

  /**
   * Returns the current type of the comment button.
   *
   * @return Comment button type.
   */
  public ButtonType getCommentButtonType() {
    return commentButtonType;
  }

  /**
   * Enables or disables the comment button.
   *
   * @param enabled True for enabled and false for disabled.
   */
  public void setCommentEnabled(boolean enabled) {
    setButtonEnabled(commentButton, enabled);
  }

  /**
   * Enables or disables the share buttons; they stay disabled while sharing is restricted.
   *
   * @param enabled True for enabled and false for disabled.
   */
  public void setShareEnabled(boolean enabled) {
    // Example: in an instant app, setShareEnabled(true) still passes false, so both share buttons
    // stay disabled at 0.4 alpha.
    setButtonEnabled(shareButton, enabled && !sharingRestricted);
    setButtonEnabled(facebookShareButton, enabled && !sharingRestricted);
  }

  /**
   * Enables or disables the previous button.
   *
   * @param enabled True for enabled and false for disabled.
   */
  public void setPreviousEnabled(boolean enabled) {
    setButtonEnabled(previousButton, enabled);
  }

  /**
   * Enables or disables the next button.
   *
   * @param enabled True for enabled and false for disabled.
   */
  public void setNextEnabled(boolean enabled) {
    setButtonEnabled(nextButton, enabled);
  }

  /**
   * Sets the color of the icons in the bottom bar.
   *
   * @param color Icon color.
   */
  public void setIconsColors(int color) {
    iconsColor = color;
    updateIconColors();
  }

  /**
   * Sets the listener for the various events used in the bar.
   *
   * @param listener Event callbacks.
   */
  public void setArticleBottomBarListener(ArticleBottomBarListener listener) {
    this.listener = listener;
  }

  @Override
  public void onExpandStatusChanged(boolean hidden, boolean animating) {
    if (listener != null) {
      // The behavior's hidden flag is passed on as the peeking argument, and animating as animate,
      // unchanged.
      listener.onBottomBarVisibilityChanged(hidden, animating);
    }
  }

  /**
   * Left empty; the bar's buttons come from the inflated layout instead.
   */
  @Override
  protected void initializeItems(int i) {
    // do nothing
  }

  @Override
  public CoordinatorLayout getCoordinatorLayout() {
    return coordinatorLayout;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // The bar registers for expand status changes only when its parameters are CoordinatorLayout
    // ones carrying a BottomBehavior; otherwise nothing is registered.
    ViewGroup.LayoutParams params = getLayoutParams();
    CoordinatorLayout.LayoutParams coordinatorLayoutParams = null;
    if (params instanceof CoordinatorLayout.LayoutParams) {
      coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) params;
    }
    if (coordinatorLayoutParams != null) {
      CoordinatorLayout.Behavior behavior = coordinatorLayoutParams.getBehavior();
      if (behavior instanceof BottomBehavior) {
        ((BottomBehavior) behavior).setOnExpandStatusChangeListener(this);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // After detach, clicks and visibility changes reach no listener until
    // setArticleBottomBarListener is called again.
    listener = null;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // The bar only records the gesture state here and leaves the intercept decision to the
    // superclass.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchInProgress = true;
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        touchInProgress = false;
    }
    return super.onInterceptTouchEvent(event);
  }

  public boolean isTouchActive() {
    return touchInProgress;
  }

  @Override
  public void onClick(View view) {
    if (listener != null) {
      // Stays null for an unknown view id, so the log line then reads "Article bottom bar clicked:
      // null".
      String log = null;
      switch (view.getId()) {
        case R.id.button_previous:
          listener.onPreviousClicked();
          log = "prev";
          break;
        case R.id.button_next:
          listener.onNextClicked();
          log = "next";
          break;
        case R.id.button_comment:
          listener.onCommentClicked();
          log = "comment";
          break;
        case R.id.button_share:
          listener.onShareClicked();
          log = "share";
          break;
        case R.id.button_fb_share:
          listener.onFacebookShareClicked();
          log = "fb_share";
          break;
        default:
          break;
      }

      // Reached only when a listener is set, so with no listener a click is neither forwarded nor
      // logged.
      tracker.log("Article bottom bar clicked: " + log);
    }
  }

  private void setButtonEnabled(View button, boolean enabled) {
    button.setEnabled(enabled);
    // A disabled button is also dimmed to 40% opacity, and re-enabling restores full opacity.
    button.setAlpha(enabled ? 1 : 0.4f);
  }

  /**
   * Returns false, so the coordinator's touch is not consumed; the method only clears
   * touchInProgress when a gesture ends.
   */
  private boolean handleTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        touchInProgress = false;
    }
    return false;
  }

  private void updateIconColors() {
    setIconColor(R.id.share_image_view);
    setIconColor(R.id.fb_share_image_view);
    setIconColor(R.id.comment_image_view);
    setIconColor(R.id.prev_image_view);
    setIconColor(R.id.next_image_view);
  }

  private void setIconColor(int id) {
    // Each id must resolve to an ImageView that already holds a drawable, or this call fails.
    Drawable drawable = ((ImageView) findViewById(id)).getDrawable();
    drawable.clearColorFilter();
    drawable.setColorFilter(iconsColor, PorterDuff.Mode.SRC_ATOP);
  }

  private void initViews() {
    Context context = getContext();

    sharingRestricted = InstantApps.getPackageManagerCompat(context).isInstantApp();

    // Sets tracker and colorAnimator before the buttons get their click listeners.
    LanviViaApplication.getComponent(context).inject(this);

    // Inflates into this view, so the findViewById calls below search the bar's own children.
    FrameLayout.inflate(context, R.layout.article_bottom_bar, this);

    coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
    coordinatorLayout.setOnTouchListener((view, event) -> handleTouch(view, event));

    rootLayout = findViewById(R.id.root_layout);
    previousButton = findViewById(R.id.button_previous);
    nextButton = findViewById(R.id.button_next);
    commentButton = findViewById(R.id.button_comment);
    shareButton = findViewById(R.id.button_share);
    facebookShareButton = findViewById(R.id.button_fb_share);

    previousButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    commentButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    facebookShareButton.setOnClickListener(this);

    TooltipCompat.setTooltipText(previousButton, context.getString(R.string.content_description_previous));
    TooltipCompat.setTooltipText(nextButton, context.getString(R.string.content_description_next));
    TooltipCompat.setTooltipText(commentButton, context.getString(R.string.content_description_comments));
    TooltipCompat.setTooltipText(shareButton, context.getString(R.string.content_description_share));
    TooltipCompat.setTooltipText(facebookShareButton,
        context.getString(R.string.content_description_share_facebook));

    // These calls run after the views are found, so all four setters have their buttons; the share
    // call also applies sharingRestricted.
    setPreviousEnabled(false);
    setNextEnabled(false);
    setCommentEnabled(false);
    setShareEnabled(false);
  }
}
