package com.zallavex.spns.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
  /**
   * Returns null on any IOException. decodeByteArray may also return null for bytes it cannot
   * decode.
   */
  public static Bitmap loadBitmap(Context context, String pictureUrl) {
    try (InputStream in = FileDownloader.openStream(pictureUrl)) {
      byte[] imageBytes = FileDownloader.readFully(in);
      BitmapFactory.Options options = computeSampleOptions(context, imageBytes, 450);
      return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    } catch (IOException e) {
      // The image could not be loaded, fall through and return null
    }
    return null;
  }

  private static BitmapFactory.Options computeSampleOptions(final Context context, final byte[] bitmapBytes,
                                                            final float optimalSizeDp) {
    // Decode only the bounds of the bitmap
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);

    // See what the optimal size would be
    final int optimalSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        optimalSizeDp, context.getResources().getDisplayMetrics());

    // Doubles the sample size while halving again keeps both sides at or above the target. At
    // 4000x3000 with a target of 900 px (450 dp at density 2), size 2 gives 1000x750 on the next
    // check, the loop stops, and the result is 2. If the bounds decode failed, outWidth is -1 and
    // the result stays 1.
    int inSampleSize = 1;
    while ((options.outWidth / inSampleSize) / 2 >= optimalSize &&
        (options.outHeight / inSampleSize) / 2 >= optimalSize) {
      inSampleSize *= 2;
    }

    // Now for the actual options we want to use
    final BitmapFactory.Options optimalOptions = new BitmapFactory.Options();
    optimalOptions.inSampleSize = inSampleSize;
    return optimalOptions;
  }
}
