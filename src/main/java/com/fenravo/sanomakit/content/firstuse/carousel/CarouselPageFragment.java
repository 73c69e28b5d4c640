/*
 * Renders one page of the first-use carousel from page data that travels as JSON in the fragment
 * arguments. newInstance serializes the page with the shared Gson from FirstUseManager under the
 * key "fueCarouselData", and onCreate parses it back into carouselPage. onViewCreated caches the
 * child views in the public fields, and onViewStateRestored, which the fragment lifecycle calls
 * after that, binds the title, body, extra button, extra message, option list, separator, margins
 * and alignment from carouselPage. bindText holds the shared text rules, and dpToPx converts the
 * model's dp values to pixels.
 */
package com.fenravo.sanomakit.content.firstuse.carousel;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.TintContextWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.sanomakit.content.firstuse.FirstUseIdResources;
import com.fenravo.sanomakit.content.firstuse.FirstUseLayouts;
import com.fenravo.sanomakit.content.firstuse.FirstUseManager;
import com.fenravo.sanomakit.content.firstuse.adapter.SKOptionListAdapter;
import com.fenravo.sanomakit.content.firstuse.model.SKAlignment;
import com.fenravo.sanomakit.content.firstuse.model.SKButton;
import com.fenravo.sanomakit.content.firstuse.model.SKCarouselPage;
import com.fenravo.sanomakit.content.firstuse.model.SKCarouselPageDataElement;
import com.fenravo.sanomakit.content.firstuse.model.SKColorCode;
import com.fenravo.sanomakit.content.firstuse.model.SKDivider;
import com.fenravo.sanomakit.content.firstuse.model.SKFontStyle;
import com.fenravo.sanomakit.content.firstuse.model.SKOptionGroup;
import com.fenravo.sanomakit.content.firstuse.model.SKPadding;
import com.fenravo.sanomakit.content.firstuse.screen.AbstractFirstUseActivity;
import com.fenravo.sanomakit.content.firstuse.utils.SKFirstUseUrlSpan;
import com.fenravo.sanomakit.content.firstuse.view.SKFirstUseButton;
import com.fenravo.sanomakit.content.firstuse.view.SKFirstUseTextView;
import common.utils.resources.assets.AssetResolver;

import java.util.List;

/**
 * A fragment representing a single page of the first-use carousel.
 */
public class CarouselPageFragment extends Fragment {
    /**
     * Stays null when the arguments lack the key or hold an empty string; onViewStateRestored then
     * returns without binding anything.
     */
    public SKCarouselPage carouselPage;
    /**
     * These view references are null until onViewCreated runs and are read by the binding in
     * onViewStateRestored.
     */
    public View contentView;
    public SKFirstUseTextView titleView;
    public SKFirstUseTextView bodyView;
    public SKFirstUseButton extraButton;
    public SKFirstUseTextView extraMessageView;
    public RecyclerView listView;
    public View separatorView;

    /**
     * Instantiate carousel page from JSON data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Both checks let a fragment created without newInstance start with carouselPage null
        // instead of failing on parse.
        if (bundle != null && bundle.containsKey("fueCarouselData")) {
            String carouselPageJson = bundle.getString("fueCarouselData");
            if (!TextUtils.isEmpty(carouselPageJson)) {
                // Uses the same Gson instance that newInstance serialized with, so the field
                // mapping matches in both directions.
                carouselPage = FirstUseManager.getInstance().getGson().fromJson(carouselPageJson, SKCarouselPage.class);
            }
        }
    }

    /**
     * Inflate the page view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(FirstUseLayouts.fragment_carousel_page, container, false);
    }

    /**
     * Look up the page views
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(FirstUseIdResources.content);
        titleView = view.findViewById(FirstUseIdResources.title);
        bodyView = view.findViewById(FirstUseIdResources.body);
        extraButton = view.findViewById(FirstUseIdResources.extra_button);
        extraMessageView = view.findViewById(FirstUseIdResources.extra_message);
        listView = view.findViewById(FirstUseIdResources.list);
        separatorView = view.findViewById(FirstUseIdResources.separator);
    }

    /**
     * Hides the view with GONE when the element is null or its text is empty, so a missing title
     * or message takes no space; otherwise it sets the text, the font style when present, and the
     * element's padding.
     */
    public final void bindText(SKFirstUseTextView textView, SKCarouselPageDataElement element, boolean enableHtml) {
        boolean visible = (element != null && !TextUtils.isEmpty(element.getText()));
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            String text = element.getText();
            if (enableHtml) {
                // Html.fromHtml treats a raw newline as whitespace, so each one becomes a line
                // break tag first; for example "Hi\nthere" becomes "Hi<br />there" and still
                // renders on two lines.
                text = text.replaceAll("\n", "<br />");
            }
            if (enableHtml) {
                boolean removeUnderline = element.isRemoveUnderlinesFromUrl();
                boolean linkEnabled = element.isContentLinkClickable();
                SKColorCode linkColor = null;
                if (element.getStyle() != null) {
                    linkColor = element.getStyle().getLinkColor();
                }
                SpannableString spannable;
                if (TextUtils.isEmpty(text)) {
                    spannable = new SpannableString("");
                } else {
                    spannable = new SpannableString(Html.fromHtml(text));
                    // Each link parsed from the HTML is swapped for an SKFirstUseUrlSpan over the
                    // same start and end, carrying the element's clickable and underline flags,
                    // with a ForegroundColorSpan on the same range when a link color is set.
                    for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                        int start = spannable.getSpanStart(span);
                        int end = spannable.getSpanEnd(span);
                        // The original span is removed first so that only the replacement span
                        // remains on that range.
                        spannable.removeSpan(span);
                        SKFirstUseUrlSpan urlSpan = new SKFirstUseUrlSpan(getActivity(), span.getURL());
                        urlSpan.setEnabled(linkEnabled);
                        urlSpan.setNoUnderline(removeUnderline);
                        spannable.setSpan(urlSpan, start, end, 0);
                        if (linkColor != null) {
                            spannable.setSpan(
                                    new ForegroundColorSpan(linkColor.toInt()),
                                    start,
                                    end,
                                    0);
                        }
                    }
                }
                textView.setText(spannable);
                // Without LinkMovementMethod, taps on the spans are not routed to them, so links
                // would show but do nothing.
                if (element.isContentLinkClickable()) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                if (element.getStyle() != null
                        && element.getStyle().getLinkColor() != null
                        && element.getStyle().getLinkColor().toInt() > 0) {
                    textView.setLinkTextColor(element.getStyle().getLinkColor().toInt());
                }
            } else {
                // Plain-text path: newlines are kept as they are and no link spans or link colors
                // are applied.
                textView.setText(text);
            }

            //Fontstyle
            SKFontStyle fontStyle = element.getStyle();
            // With no style the view keeps the font settings it already has.
            if (fontStyle != null) {
                textView.setFontStyle(fontStyle);
            }

            //Padding
            textView.setPadding(element.getPadding());
        }
    }

    /**
     * Binding runs here because the lifecycle calls this after onViewCreated, so the view fields
     * are set, and after saved view state is restored, so the page data is applied over it.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (carouselPage == null) {
            return;
        }

        // The title and extra message are bound as plain text; only the body is parsed as HTML.
        bindText(titleView, carouselPage.getTitle(), false);
        bindText(bodyView, carouselPage.getBody(), true);

        //Extra button
        SKButton button = carouselPage.getExtraButton();
        // The button is shown only when the page defines one; otherwise it is removed from layout
        // with GONE.
        boolean visible = (button != null);
        extraButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            extraButton.setText(button.getTitle());
            extraButton.setFontStyle(button.getFontStyle());
            extraButton.setBorderStyle(button.getBorderStyle());
            extraButton.setButtonStyle(button.getButtonStyle());
            extraButton.setMargin(button.getPadding());
        }

        //Extra message
        bindText(extraMessageView, carouselPage.getExtraMessage(), false);

        RecyclerView rv = listView;
        SKPadding margin = carouselPage.getListMargin();
        //List of options
        List<SKOptionGroup> groupList = carouselPage.getOptions();
        SKDivider divider = carouselPage.getDivider();

        // The layout manager and adapter are set even when there are no option groups; the list is
        // then simply hidden.
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        boolean hasList = (groupList != null && !groupList.isEmpty());
        rv.setAdapter(new SKOptionListAdapter(groupList));
        rv.setVisibility(hasList ? View.VISIBLE : View.GONE);
        if (carouselPage != null) {
            // A resolved asset wins over the background color; a result of 0 means no asset
            // resource was found, and with neither set the list keeps its current background.
            int listBackgroundResource = AssetResolver.getAssetResourceId(rv.getContext(), carouselPage.getListBackgroundAsset());
            if (listBackgroundResource != 0) {
                rv.setBackgroundResource(listBackgroundResource);
            } else if (carouselPage.getListBackgroundColor() != null) {
                rv.setBackgroundColor(carouselPage.getListBackgroundColor().toInt());
            }
        }

        // With no divider the separator shows only alongside a visible list; INVISIBLE still keeps
        // its space in the layout.
        if (divider == null) {
            separatorView.setVisibility(hasList ? View.VISIBLE : View.INVISIBLE);
        } else {
            //Separator size
            separatorView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, divider.getSize(), getResources().getDisplayMetrics());
            //Separator color/asset
            int assetResId = AssetResolver.getAssetResourceId(separatorView.getContext(), divider.getAsset());
            // The asset takes precedence; when it does not resolve, the divider must carry a
            // non-null color because getColor() is used without a check.
            if (assetResId != 0) {
                separatorView.setBackgroundResource(assetResId);
            } else {
                separatorView.setBackgroundColor(divider.getColor().toInt());
            }
            //Separator margin
            if (divider.getMargin() != null) {
                ((ViewGroup.MarginLayoutParams) separatorView.getLayoutParams()).setMargins(
                        dpToPx(divider.getMargin().getLeft()),
                        dpToPx(divider.getMargin().getTop()),
                        dpToPx(divider.getMargin().getRight()),
                        dpToPx(divider.getMargin().getBottom()));
            }
        }

        //Add margin around the list of options
        if (margin != null) {
            ViewGroup.LayoutParams params = rv.getLayoutParams();
            // Margins are applied only when the parent's layout params support them; other params
            // leave the list unmoved.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(
                        dpToPx(margin.getLeft()),
                        dpToPx(margin.getTop()),
                        dpToPx(margin.getRight()),
                        dpToPx(margin.getBottom())
                );
            }
        }

        //Set alignment of the content view
        SKAlignment alignment = carouselPage.getAlignment();
        // Gravity is applied only when the content view is a LinearLayout; for any other container
        // the alignment is ignored.
        if (alignment != null) {
            if (contentView instanceof LinearLayout) {
                ((LinearLayout) contentView).setGravity(alignment.getGravity());
            }
        }

        extraButton.setOnClickListener(extraButtonView -> {
            Context context = extraButtonView.getContext();
            // AppCompat may wrap a view's context in a TintContextWrapper, so it is unwrapped to
            // reach the hosting activity.
            if (context instanceof TintContextWrapper) {
                context = ((TintContextWrapper) context).getBaseContext();
            }
            // The cast requires the base context to be an AbstractFirstUseActivity; any other host
            // throws ClassCastException on click.
            final AbstractFirstUseActivity activity = (AbstractFirstUseActivity) context;
            if (activity != null && activity.getActionListener() != null) {
                // The listener receives the activity and its screen type, so one listener can tell
                // the first-use screens apart.
                activity.getActionListener().onExtraButtonClicked(activity, activity.getScreenType());
            }
        });
    }

    /**
     * Converts with the display density and truncates, so 12dp at density 1.5 gives 18 and 10dp at
     * density 2.625 gives 26; a value of 0 returns 0 at once.
     */
    public final int dpToPx(int dp) {
        if (dp == 0) {
            return 0;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Create a fragment for the given carousel page
     *
     * @param carouselPage page data
     * @return instance
     */
    public static Fragment newInstance(SKCarouselPage carouselPage) {
        // The page is stored as a JSON string in the arguments Bundle, which the framework keeps
        // when the fragment is recreated, so onCreate can rebuild carouselPage without this call
        // being made again.
        Fragment fragment = new CarouselPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fueCarouselData",
                FirstUseManager.getInstance().getGson().toJson(carouselPage));
        fragment.setArguments(bundle);
        return fragment;
    }

}
