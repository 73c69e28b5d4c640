package fi.lanvivia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Forwards the web view's fullscreen video show and hide requests to the listener. With a null
 * listener both requests are ignored. When the app takes the video view away itself (back), the
 * web view is told that it is hidden.
 */
public class FullscreenWebChromeClient extends WebChromeClient {
    private FullscreenVideoListener listener;
    private CustomViewCallback callback;

    /**
     * The context is not kept.
     */
    public FullscreenWebChromeClient(Context context, FullscreenVideoListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // By returning a non-null (and empty) Bitmap, it won't show the default video poster (play
        // button).
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onHideCustomView() {
        callback = null;
        if (listener != null) {
            listener.onHideFullscreenVideo();
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        this.callback = callback;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (FullscreenWebChromeClient.this.callback == callback) {
                    FullscreenWebChromeClient.this.callback = null;
                    callback.onCustomViewHidden();
                }
            }
        });
        if (listener != null) {
            listener.onShowFullscreenVideo(view);
        }
    }
}
