/*
 * Dagger factory with no inputs; the shared INSTANCE gives each get caller its own
 * ScreenshotCapture, so captured bitmaps are not shared.
 */
package fi.lanvivia.utils;

import dagger.internal.Factory;

public final class ScreenshotCaptureFactory implements Factory<ScreenshotCapture> {
  private static final ScreenshotCaptureFactory INSTANCE = new ScreenshotCaptureFactory();

  public static ScreenshotCaptureFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public ScreenshotCapture get() {
    return new ScreenshotCapture();
  }
}
