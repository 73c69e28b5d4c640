/*
 * Takes a snapshot of an activity's whole window into a bitmap, which can be taken once with
 * consumeBitmap.
 */
package fi.lanvivia.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

public class ScreenshotCapture {
  private Bitmap bitmap;

  public Bitmap consumeBitmap() {
    Bitmap result = bitmap;
    bitmap = null;
    return result;
  }

  public void captureScreen(Activity activity, WebView articleWebView) {
    try {
      // Cleared first so that a failed capture leaves null rather than an older screenshot.
      bitmap = null;
      View rootView = activity.getWindow().getDecorView().getRootView();
      rootView.setDrawingCacheEnabled(true);
      if (articleWebView != null) {
        articleWebView.setDrawingCacheEnabled(true);
      }

      // Builds the result from the root view's drawing cache before caching is turned off again.
      bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
      rootView.setDrawingCacheEnabled(false);
      if (articleWebView != null) {
        articleWebView.setDrawingCacheEnabled(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
