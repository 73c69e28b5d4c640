/*
 * Binds one first-use screen's data from the hosting FragmentFirstUseActivity onto a fixed layout
 * of title, subtitle, image, a carousel pager with indicators, and up to four buttons, then
 * forwards button clicks back to that activity. onCreate captures the activity as screen,
 * onViewCreated looks up the views and does all binding in one pass, and onResume applies the
 * background again. Long carousel bodies are split at spaces into several pages before the pager
 * adapter is built. A main-thread Handler, created per view and cleared in onDestroyView, drives
 * single-step auto-scrolling that stops for good once the last page is selected; screenType
 * survives recreation through the saved-state key fueScreenType.
 */
package com.fenravo.sanomakit.content.firstuse.carousel;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenravo.sanomakit.base.view.SKCirclePageIndicator;
import com.fenravo.sanomakit.content.firstuse.FirstUseDimenResources;
import com.fenravo.sanomakit.content.firstuse.FirstUseIdResources;
import com.fenravo.sanomakit.content.firstuse.FirstUseLayouts;
import com.fenravo.sanomakit.content.firstuse.adapter.CarouselPagerAdapter;
import com.fenravo.sanomakit.content.firstuse.model.SKBaseScreenData;
import com.fenravo.sanomakit.content.firstuse.model.SKButton;
import com.fenravo.sanomakit.content.firstuse.model.SKCarouselIndicatorType;
import com.fenravo.sanomakit.content.firstuse.model.SKCarouselPage;
import com.fenravo.sanomakit.content.firstuse.model.SKDivider;
import com.fenravo.sanomakit.content.firstuse.model.SKPadding;
import com.fenravo.sanomakit.content.firstuse.model.SKText;
import com.fenravo.sanomakit.content.firstuse.model.SKViewOrientation;
import com.fenravo.sanomakit.content.firstuse.screen.FragmentFirstUseActivity;
import com.fenravo.sanomakit.content.firstuse.view.SKFirstUseButton;
import com.fenravo.sanomakit.content.firstuse.view.SKFirstUseTextView;
import common.utils.resources.assets.AssetResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base {@link Fragment} for a single first use screen. It is responsible for binding
 * every element to the correct widget. It also reacts to user interaction and forwards it to the
 * {@link FragmentFirstUseActivity} in order to execute the business logic and not mix it with the
 * view(binding) logic.
 */
public class FirstUseContentFragment extends Fragment implements View.OnClickListener {

    /**
     * The hosting screen; it supplies the data and handles the clicks. This view
     * is only responsible to bind the data to views.
     */
    public FragmentFirstUseActivity screen;

    public SKFirstUseTextView titleView;

    public SKFirstUseTextView subtitleView;

    public SKFirstUseTextView leftButton;

    public ImageView imageView;

    public ViewPager viewPager;

    /**
     * Only the indicator that matches the carousel indicator type is bound to the pager; the other
     * one stays GONE.
     */
    public SKCirclePageIndicator upperPagerIndicator;

    public SKCirclePageIndicator lowerPagerIndicator;

    public View buttonContainer;

    public LinearLayout buttonHolder;

    public SKFirstUseButton actionButton;

    public SKFirstUseButton middleButton;

    public SKFirstUseTextView rightButton;

    public View buttonSeparator;

    /**
     * Key for the delay and animation lookups on the screen; restored from the fueScreenType
     * entry, otherwise taken from screen.getScreenType() in onViewCreated.
     */
    public String screenType;

    /**
     * Created in onViewCreated and set to null in onDestroyView; the page listener,
     * autoScrollRunnable and startAutoScroll all test it for null, so they stop acting outside
     * that span.
     */
    public Handler handler;

    /**
     * Handed to the screen's delayed proceed or finish call; when run it replays animateViews with
     * includeEnter set to true.
     */
    public Runnable autoAdvanceRunnable = this::animateInViews;

    /**
     * Moves the pager forward one page per post and does not post itself again, so each successful
     * startAutoScroll call yields at most one step.
     */
    public final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With fewer than two pages there is nothing to scroll to.
            if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() < 2) {
                return;
            }
            // advance to the next page, wrapping around to the first one
            int nextItem = viewPager.getCurrentItem() + 1;
            // With 3 pages and current item 2, nextItem becomes 3, which is not below the count,
            // so it wraps to 0; startAutoScroll never posts while on the last page, so the wrap is
            // reached only when this runnable is run without going through it.
            nextItem = nextItem >= viewPager.getAdapter().getCount() ? 0 : nextItem;
            viewPager.setCurrentItem(nextItem, true);
            if (handler == null) {
                return;
            }
            // Cancels any other queued posts of this runnable.
            handler.removeCallbacks(this);
        }
    };
    /**
     * Set by CarouselPageChangeListener when the last page is selected; nothing in this class
     * resets it, and once true startAutoScroll refuses to post.
     */
    public boolean userScrolled = false;

    /**
     * Start the transitions of every view, one group of views after another.
     */
    public final void animateViews(String screenType, boolean includeEnter) {
        FragmentFirstUseActivity fragmentFirstUseActivity = screen;
        if (fragmentFirstUseActivity == null) {
            return;
        }
        // Groups start at staggered offsets: with delta 100 and animateOut 50, the image starts at
        // 100, the upper indicator, pager and lower indicator at 150, the button container at 200,
        // and the four buttons at 250.
        long delta = fragmentFirstUseActivity.getEnterDelay(screenType, includeEnter);
        long animateOut = fragmentFirstUseActivity.getExitDelay(screenType, includeEnter);
        View view;
        // animate the image if it exists
        view = imageView;
        if (fragmentFirstUseActivity != null && view != null) {
            fragmentFirstUseActivity.animateView(screenType, view, delta, includeEnter);
        }
        // Each later group waits one more animateOut step than the group before it.
        long absoluteDelay = delta + animateOut;
        view = upperPagerIndicator;
        if (fragmentFirstUseActivity != null && view != null) {
            fragmentFirstUseActivity.animateView(screenType, view, absoluteDelay, includeEnter);
        }
        view = viewPager;
        if (fragmentFirstUseActivity != null && view != null) {
            fragmentFirstUseActivity.animateView(screenType, view, absoluteDelay, includeEnter);
        }
        view = lowerPagerIndicator;
        if (fragmentFirstUseActivity != null && view != null) {
            fragmentFirstUseActivity.animateView(screenType, view, absoluteDelay, includeEnter);
        }
        absoluteDelay += animateOut;
        view = buttonContainer;
        if (fragmentFirstUseActivity != null && view != null) {
            fragmentFirstUseActivity.animateView(screenType, view, absoluteDelay, includeEnter);
        }
        // The four buttons share one start time, one step after the button container.
        absoluteDelay += animateOut;
        view = actionButton;
        if (fragmentFirstUseActivity != null && view != null) {
            fragmentFirstUseActivity.animateView(screenType, view, absoluteDelay, includeEnter);
        }
        view = leftButton;
        if (fragmentFirstUseActivity != null && view != null) {
            fragmentFirstUseActivity.animateView(screenType, view, absoluteDelay, includeEnter);
        }
        view = rightButton;
        if (fragmentFirstUseActivity != null && view != null) {
            fragmentFirstUseActivity.animateView(screenType, view, absoluteDelay, includeEnter);
        }
        view = middleButton;
        if (fragmentFirstUseActivity != null && view != null) {
            fragmentFirstUseActivity.animateView(screenType, view, absoluteDelay, includeEnter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a FragmentFirstUseActivity; the cast throws ClassCastException
        // otherwise.
        screen = (FragmentFirstUseActivity) getActivity();
        // Restores the screen type written by onSaveInstanceState; onViewStateRestored reads the
        // same key again later in the lifecycle.
        if (savedInstanceState != null) {
            this.screenType = savedInstanceState.getString("fueScreenType");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh Handler for each view; onDestroyView cancels its pending work and drops it.
        handler = new Handler();
        titleView = view.findViewById(FirstUseIdResources.title);
        subtitleView = view.findViewById(FirstUseIdResources.subtitle);
        imageView = view.findViewById(FirstUseIdResources.image);
        upperPagerIndicator = view.findViewById(FirstUseIdResources.upper_pagerIndicator);
        viewPager = view.findViewById(FirstUseIdResources.viewpager);
        lowerPagerIndicator = view.findViewById(FirstUseIdResources.lower_pagerIndicator);
        buttonContainer = view.findViewById(FirstUseIdResources.button_container);
        buttonHolder = view.findViewById(FirstUseIdResources.button_holder);
        buttonSeparator = view.findViewById(FirstUseIdResources.button_separator);
        actionButton = view.findViewById(FirstUseIdResources.actionButton);
        middleButton = view.findViewById(FirstUseIdResources.middleButton);
        leftButton = view.findViewById(FirstUseIdResources.leftButton);
        rightButton = view.findViewById(FirstUseIdResources.rightButton);
        // The layout must contain all four buttons, because their click listeners are set without
        // null checks.
        middleButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        SKBaseScreenData screenData = screen != null ? screen.getScreenData() : null;

        // Without data nothing is bound: the screen is finished, a skip page still schedules its
        // auto-advance, and the method returns before any view is configured.
        if (screenData == null) {
            // no data was set, close the screen
            if (screen != null) {
                screen.finish();
            }
            if (screen != null && screen.isSkipPage()) {
                screen.scheduleAutoAdvance();
            }
            return;
        }

        if (TextUtils.isEmpty(screenType)) {
            // fall back to the screen's own type when none was restored
            screenType = screen.getScreenType();
        }

        bindText(titleView, screenData.getTitle());
        bindText(subtitleView, screenData.getSubtitle());
        // The color goes on the fragment's root view; onResume applies it again.
        applyBackground(screenData);
        ImageView backgroundImage = screen != null ? screen.getBackgroundImage() : null;
        if (backgroundImage != null) {
            int resource = AssetResolver.getAssetResourceId(screen, screenData.getBackgroundAsset());
            backgroundImage.setImageResource(resource);
            // A resource id of 0 means the asset name did not resolve, so the view is hidden with
            // GONE instead of showing an empty image.
            backgroundImage.setVisibility(resource != 0 ? View.VISIBLE : View.GONE);
        }

        if (imageView != null) {
            // A missing image entry hides the view with GONE, so it takes no space in the layout.
            if (screenData.getImage() == null) {
                imageView.setVisibility(View.GONE);
            } else {
                int resource = AssetResolver.getAssetResourceId(screen, screenData.getImage().getName());
                imageView.setImageResource(resource);
                imageView.setVisibility(resource != 0 ? View.VISIBLE : View.GONE);
                ((LinearLayout.LayoutParams)imageView.getLayoutParams()).weight = screenData.getImage().getWeight();

                // Alignment is applied as the gravity of the parent LinearLayout, so it positions
                // every child of that parent, not just the image.
                if (screenData.getImage().getAlignment() != null) {
                    ViewParent imageParent = imageView.getParent();
                    if (imageParent != null && imageParent instanceof LinearLayout) {
                        ((LinearLayout) imageParent).setGravity(screenData.getImage().getAlignment().getGravity());
                    }
                }

                // Margins arrive in dp and go through marginToPixels; they are applied only when
                // the image has LinearLayout params.
                if (screenData.getImage().getMargin() != null) {
                    SKPadding imageMargin = screenData.getImage().getMargin();
                    if (imageView.getLayoutParams() != null
                            && imageView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(
                                marginToPixels(imageMargin.getLeft()),
                                marginToPixels(imageMargin.getTop()),
                                marginToPixels(imageMargin.getRight()),
                                marginToPixels(imageMargin.getBottom()));
                    }
                }
            }
        }

        if (buttonContainer != null) {
            int background = AssetResolver.getAssetResourceId(screen,
                    screenData.getButtonBackgroundAsset());
            // A resolvable background asset wins over the color; with neither, the container keeps
            // the background from its layout.
            if (background != 0) {
                buttonContainer.setBackgroundResource(background);
            } else if (screenData.getButtonBackgroundColor() != null) {
                int color = screenData.getButtonBackgroundColor().toInt();
                buttonContainer.setBackgroundColor(color);
            }
        }

        List<SKCarouselPage> carousel = screenData.getCarousel();
        // isCarousel is decided from the list before any splitting.
        boolean isCarousel = carousel != null && !carousel.isEmpty();

        SKCarouselIndicatorType indicatorType = screenData.getCarouselIndicatorType();
        // Missing indicator type in the data defaults to the top indicator.
        if (indicatorType == null) {
            indicatorType = SKCarouselIndicatorType.TOP;
        }

        if (carousel != null && !carousel.isEmpty()) {
            ArrayList<SKCarouselPage> separatedCarouselPages = new ArrayList<>();
            for (SKCarouselPage page : carousel) {
                // Null pages and pages without body text are passed through unchanged.
                if (page == null || page.getBody() == null || TextUtils.isEmpty(page.getBody().getText())) {
                    separatedCarouselPages.add(page);
                    continue;
                }
                String text = page.getBody().getText();
                int maxContentLength = getResources().getInteger(FirstUseDimenResources.carousel_content_length);
                // When the carousel_content_length resource holds -8,
                // carousel_content_length_default is read instead; a limit of 0 turns splitting
                // off.
                if (maxContentLength == -8) {
                    maxContentLength = getResources().getInteger(FirstUseDimenResources.carousel_content_length_default);
                }
                if (maxContentLength == 0 || text.length() <= maxContentLength) {
                    separatedCarouselPages.add(page);
                    continue;
                }

                // split the body over several pages at word boundaries
                String content = page.getBody().getText();
                // Splits on single spaces only; any other whitespace stays inside tokens and
                // counts toward their length.
                StringTokenizer st = new StringTokenizer(content, " ");

                StringBuilder curString = new StringBuilder(content.length());
                int curLength = 0;
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    // Each token counts with its trailing space. With a limit of 10 and text aaa
                    // bbb cccc: aaa brings curLength to 4, bbb to 8, then cccc would reach 12, so
                    // aaa bbb becomes one page and cccc starts the next. A token longer than the
                    // limit is never cut; it fills a page alone because curLength is 0 when it
                    // arrives.
                    if (curLength > 0 && (curLength + token.length()) > maxContentLength) {
                        String newText = curString.toString().trim();
                        // Each piece becomes a page from page.createNew() with only its body text
                        // replaced.
                        SKCarouselPage clone = page.createNew();
                        clone.getBody().setText(newText);
                        separatedCarouselPages.add(clone);
                        // Clears the buffer for the next page; curLength is reset with it so the
                        // two stay in step.
                        curString.delete(0, curString.toString().length());
                        curLength = 0;
                    }
                    curString.append(token).append(" ");
                    curLength += token.length() + 1;
                }
                // Emits the leftover words as the last page; a body made only of spaces leaves
                // nothing here and so yields no page.
                String newText = curString.toString().trim();
                if (!TextUtils.isEmpty(newText)) {
                    SKCarouselPage clone = page.createNew();
                    clone.getBody().setText(newText);
                    separatedCarouselPages.add(clone);
                }
            }
            // From here on carousel holds the split pages, so indicator visibility and the adapter
            // use the split count.
            carousel = separatedCarouselPages;
        }
        // An indicator is shown only for more than one page and only at the position named by
        // indicatorType.
        upperPagerIndicator.setVisibility(isCarousel
                && indicatorType == SKCarouselIndicatorType.TOP
                && carousel.size() > 1 ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(isCarousel ? View.VISIBLE : View.GONE);
        if (viewPager.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            // The pager gets twice the layout weight when the first page carries an extra button
            // or an extra message.
            boolean hasExtraLayout = isCarousel && (carousel.get(0).getExtraButton() != null
                            || carousel.get(0).getExtraMessage() != null);
            ((LinearLayout.LayoutParams) viewPager.getLayoutParams()).weight = hasExtraLayout ? 2f : 1f;
        }

        lowerPagerIndicator.setVisibility(isCarousel
                && indicatorType == SKCarouselIndicatorType.BOTTOM
                && carousel.size() > 1 ? View.VISIBLE : View.GONE);
        if (isCarousel) {
            // The adapter is set before the listener and indicators are attached, so the listener
            // can read the adapter's count on every page change.
            viewPager.setAdapter(new CarouselPagerAdapter(getChildFragmentManager(), carousel));
            viewPager.addOnPageChangeListener(new CarouselPageChangeListener(this));
            if (indicatorType == SKCarouselIndicatorType.BOTTOM) {
                lowerPagerIndicator.setViewPager(viewPager);
            }
            if (indicatorType == SKCarouselIndicatorType.TOP) {
                upperPagerIndicator.setViewPager(viewPager);
            }
            // Drops any scroll step posted earlier; scrolling resumes only through
            // startAutoScroll.
            if (handler != null) {
                handler.removeCallbacks(autoScrollRunnable);
            }
        }

        // A height of 0 keeps the layout's own height; any other value is taken as dp, so 48 at
        // density 2.0 gives 96 px.
        if (screenData.getButtonContainerHeight() != 0) {
            // set button container height
            ViewGroup.LayoutParams layoutParams = buttonContainer.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    screenData.getButtonContainerHeight(),
                    getResources().getDisplayMetrics());
            buttonContainer.setLayoutParams(layoutParams);
        }

        // The action button stays INVISIBLE when absent and keeps its space, while the middle
        // button and both text buttons collapse with GONE; each bind returns whether its button is
        // shown.
        boolean hasActionButton = bindButton(actionButton, screenData.getActionButton(), false);
        boolean hasMiddleButton = bindButton(middleButton, screenData.getMiddleButton(), true);
        boolean hasLeftButton = bindTextButton(leftButton, screenData.getLeftButton());
        boolean hasRightButton = bindTextButton(rightButton, screenData.getRightButton());
        boolean hasButtons = hasActionButton || hasMiddleButton || hasLeftButton || hasRightButton;

        SKDivider divider = screenData.getButtonDivider();
        // The divider needs a left or right button plus divider data; otherwise it is INVISIBLE
        // and still takes space.
        boolean showDivider = hasLeftButton || hasRightButton;
        buttonSeparator.setVisibility(showDivider && divider != null ? View.VISIBLE : View.INVISIBLE);
        if (showDivider && divider != null) {
            // Asset first, then color, as for the button container.
            int asset = AssetResolver.getAssetResourceId(buttonSeparator.getContext(), divider.getAsset());
            if (asset != 0) {
                buttonSeparator.setBackgroundResource(asset);
            } else if (divider.getColor() != null) {
                buttonSeparator.setBackgroundColor(divider.getColor().toInt());
            }
            // The divider size sets its height in dp; a size of 0 gives a height of 0 px.
            buttonSeparator.getLayoutParams().height = sizeToPixels(divider.getSize());
            if (divider.getMargin() != null) {
                ((ViewGroup.MarginLayoutParams) buttonSeparator.getLayoutParams()).setMargins(
                        sizeToPixels(divider.getMargin().getLeft()),
                        sizeToPixels(divider.getMargin().getTop()),
                        sizeToPixels(divider.getMargin().getRight()),
                        sizeToPixels(divider.getMargin().getBottom()));
            }
        }
        // The whole container collapses when none of the four buttons was bound.
        buttonContainer.setVisibility(hasButtons ? View.VISIBLE : View.GONE);

        SKViewOrientation buttonHolderOrientation = screenData.getButtonOrientation();
        // A missing or unrecognised orientation falls back to vertical.
        boolean isValidOrientation = buttonHolderOrientation != null &&
                SKViewOrientation.isValidOrientation(buttonHolderOrientation.getOrientation());

        buttonHolder.setOrientation(isValidOrientation
                ? screenData.getButtonOrientation().getOrientation()
                : SKViewOrientation.VERTICAL.getOrientation());

        // Entry animations run with includeEnter false, and never on a skip page.
        if (!screen.isSkipPage() && screenData.isAnimateViews()) {
            animateViews(screenType, false);
        }

        // continueAfter takes precedence over closeAfter; for both, 0 means unset, and
        // autoAdvanceRunnable goes to whichever call is made.
        if (screenData.getContinueAfter() != 0) {
            screen.proceedAfterDelay(screenData.getContinueAfter(), autoAdvanceRunnable);
        } else if (screenData.getCloseAfter() != 0) {
            screen.finishAfterDelay(screenData.getCloseAfter(), autoAdvanceRunnable);
        }
        // A skip page schedules its auto-advance after all binding, as in the no-data path above.
        if (screen != null && screen.isSkipPage()) {
            screen.scheduleAutoAdvance();
        }
    }

    /**
     * Runs the staggered animations with includeEnter set; reached through autoAdvanceRunnable.
     */
    public final void animateInViews() {
        animateViews(screenType, true);
    }

    /**
     * Converts dp to pixels using the display density and truncates: 3 dp at density 1.5 is 4.5,
     * which gives 4. A value of 0 returns before resources are read.
     */
    public final int marginToPixels(int dps) {
        if (dps == 0) {
            return 0;
        }
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
    }

    public final void applyBackground(SKBaseScreenData screenData) {

        // Does nothing while the fragment has no view.
        View view = getView();
        if (view == null) {
            return;
        }
        if (screenData.getBackgroundColor() != null) {
            view.setBackgroundColor(screenData.getBackgroundColor().toInt());
        } else {
            // With no color, resource 0 clears the root view's background.
            view.setBackgroundResource(0);
        }
    }

    public final void bindText(SKFirstUseTextView screenTitle, SKText text) {
        // Missing or empty text hides the view with GONE; text, font style and padding are applied
        // only when it is visible.
        boolean isVisible = text != null && !TextUtils.isEmpty(text.getValue());
        screenTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            return;
        }
        screenTitle.setText(text.getValue());
        screenTitle.setFontStyle(text.getFontStyle());
        screenTitle.setPadding(text.getPadding());
    }

    public final boolean bindButton(SKFirstUseButton button, SKButton buttonData, boolean shouldHide) {
        // shouldHide picks GONE over INVISIBLE when the button has no data.
        button.setVisibility(buttonData != null ? View.VISIBLE :
                (shouldHide ? View.GONE : View.INVISIBLE));
        if (buttonData == null) {
            return false;
        }
        button.setText(buttonData.getTitle());
        applyButtonStyle(button, buttonData);
        return true;
    }

    public final boolean bindTextButton(SKFirstUseTextView leftButton, SKButton buttonData) {
        // Unlike bindButton, a text button without data is always collapsed with GONE.
        leftButton.setVisibility(buttonData != null ? View.VISIBLE : View.GONE);
        if (buttonData == null) {
            return false;
        }
        leftButton.setText(buttonData.getTitle());
        applyTextButtonStyle(leftButton, buttonData);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the four bound buttons; clicks are dropped
        // when there is no screen.
        final FragmentFirstUseActivity screen = this.screen;
        if (screen == null) {
            return;
        }
        if (v == actionButton) {
            screen.onActionButtonClicked(v);
        }
        if (v == middleButton) {
            screen.onMiddleButtonClicked(v);
        }
        if (v == leftButton) {
            screen.onLeftButtonClicked(v);
        }
        if (v == rightButton) {
            screen.onRightButtonClicked(v);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(FirstUseLayouts.fragment_base_content, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending scroll step and drops the handler, so the listener and
        // startAutoScroll stop acting until onViewCreated creates a new one.
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies only the background again; all other binding stays as onViewCreated left it.
        SKBaseScreenData screenData = screen != null ? screen.getScreenData() : null;
        if (screenData == null) {
            return;
        }
        applyBackground(screenData);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // screenType is written only when a screen is attached; onCreate and onViewStateRestored
        // read it back.
        if (screen != null) {
            outState.putString("fueScreenType", screenType);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.screenType = savedInstanceState.getString("fueScreenType");
        }
    }

    /**
     * Copies font, border, button style, padding and margin from the data onto the button; a null
     * argument leaves it untouched.
     */
    public void applyButtonStyle(SKFirstUseButton button, SKButton buttonData) {
        if (button == null || buttonData == null) {
            return;
        }
        button.setFontStyle(buttonData.getFontStyle());
        button.setBorderStyle(buttonData.getBorderStyle());
        button.setButtonStyle(buttonData.getButtonStyle());
        button.setPadding(buttonData.getPadding());
        button.setMargin(buttonData.getMargin());
    }

    public void applyTextButtonStyle(SKFirstUseTextView button, SKButton buttonData) {
        if (button == null || buttonData == null) {
            return;
        }
        button.setFontStyle(buttonData.getFontStyle());
        button.setBorderStyle(buttonData.getBorderStyle());
        button.setButtonStyle(buttonData.getButtonStyle());
        // Text buttons take their remaining settings through applyButton with the whole data
        // object, instead of separate padding and margin calls.
        button.applyButton(buttonData);
    }

    /**
     * Same dp-to-pixel conversion as marginToPixels: 2 dp at density 2.0 gives 4 px.
     */
    public final int sizeToPixels(int textSize) {
        if (textSize == 0) {
            return 0;
        }
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, textSize,
                getResources().getDisplayMetrics());
    }

    /**
     * Posts one scroll step only when a handler exists, the pager has pages, the last page has not
     * yet been selected, and the current page is not the last; with 3 pages, item 1 posts and item
     * 2 returns false. Returns whether a step was posted.
     */
    public boolean startAutoScroll() {
        if (handler != null && viewPager != null && viewPager.getAdapter() != null &&
                viewPager.getAdapter().getCount() != 0 && !userScrolled && viewPager.getCurrentItem() + 1
                < viewPager.getAdapter().getCount()) {
            handler.post(autoScrollRunnable);
            return true;
        }
        return false;
    }
}
