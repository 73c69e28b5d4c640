package fi.lanvivia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Forwards the web view's fullscreen video show and hide requests to the listener. With a null
 * listener both requests are ignored.
 */
public class FullscreenWebChromeClient extends WebChromeClient {
    private FullscreenVideoListener listener;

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
        if (listener != null) {
            listener.onHideFullscreenVideo();
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (listener != null) {
            listener.onShowFullscreenVideo(view);
        }
    }
}
