/*
 * Supplies the app's typefaces and broadcasts font size changes. Each typeface is loaded lazily
 * and cached in a field. The bold face is tried from bundled assets and then from app storage; if
 * both fail, a background download is started and a system bold face is returned. Font size
 * changes become FontSizeEvent objects, named by mapping an index to a size name, and are pushed
 * through a subject that callers reach via getEvents.
 */
package fi.lanvivia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fi.lanvivia.LanviViaApplication;

import java.util.HashMap;

import okhttp3.Response;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class FontManager {
  /**
   * Maps size indexes 0 to 6 to the names carried by FontSizeEvent.
   */
  @SuppressLint("UseSparseArrays")
  private static HashMap<Integer, String> fontSizeNames = new HashMap<>();

  static {
    fontSizeNames.put(0, "font-extra-small");
    fontSizeNames.put(1, "font-small");
    fontSizeNames.put(2, "font-medium");
    fontSizeNames.put(3, "font-large");
    fontSizeNames.put(4, "font-extra-large");
    fontSizeNames.put(5, "font-extra-extra-large");
    fontSizeNames.put(6, "font-extra-extra-extra-large");
  }

  /**
   * A PublishSubject does not replay, so subscribers only see font size changes published after
   * they subscribe.
   */
  private final Subject<FontSizeEvent, FontSizeEvent> eventSubject = PublishSubject.create();
  private Context context;
  private Typeface regularTypeface;
  private Typeface blackTypeface;
  private Typeface boldTypeface;



  public FontManager(Context context) {
    this.context = context;
  }

  /**
   * Until the file loads, every call starts another download and returns Typeface.DEFAULT_BOLD
   * without caching it.
   */
  public Typeface getBoldTypeface() {
    if (boldTypeface == null) {
      boldTypeface = loadAssetTypeface("fonts/BentonSansCond-Bold.ttf");
      if (boldTypeface == null) {
        boldTypeface = loadFileTypeface("BentonSansCond-Bold.ttf");
        if (boldTypeface == null) {
          downloadFontAsync(FirebaseRemoteConfig.getInstance().getString("benton_font_url"), "BentonSansCond-Bold.ttf");
          return Typeface.DEFAULT_BOLD;
        }
      }
    }

    return boldTypeface;
  }

  private void downloadFont(String url, String filename) {
    try {
      // The cast requires the application object to be LanviViaApplication; any exception,
      // including a failed request, is only printed.
      Response response = ((LanviViaApplication) context.getApplicationContext()).malClient.executeRequest(url, new HashMap<>());
      if (response.isSuccessful()) {
        FileUtils.writeFile(context, filename, response.body().bytes());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private Typeface loadAssetTypeface(String filename) {
    Typeface typeface = null;
    try {
      typeface = Typeface.createFromAsset(context.getAssets(), filename);
    } catch (Exception e) {
      // A failed load yields null, which the callers treat as a cue to fall back.
      String error = "Error: " + e.getMessage();
    }

    return typeface;
  }

  private Typeface loadFileTypeface(String fontFile) {
    Typeface tf = null;
    try {
      tf = Typeface.createFromFile(context.getFileStreamPath(fontFile));
    } catch (Exception e) {
      String error = "Error: " + e.getMessage();
    }

    return tf;
  }

  private void downloadFontAsync(String url, String filename) {
    /* Asynchronously download font */
    Scheduler.Worker worker = Schedulers.io().createWorker();
    // Unsubscribing in finally releases the worker even if the download throws.
    worker.schedule(() -> {
      try {
        downloadFont(url, filename);
      } finally {
        worker.unsubscribe();
      }
    });
  }

  public String getFontSizeName(int index) {
    // Returns null for any index outside 0 to 6.
    return fontSizeNames.get(index);
  }

  public Observable<FontSizeEvent> getEvents() {
    return eventSubject;
  }

  public Typeface getBlackTypeface() {
    if (blackTypeface == null) {
      blackTypeface = loadAssetTypeface("fonts/Roboto-Black.ttf");
    }

    // Unlike the bold face, there is no download here; a failed asset load is retried on every
    // call.
    return blackTypeface != null ? blackTypeface : Typeface.DEFAULT_BOLD;
  }

  public Typeface getRegularTypeface() {
    if (regularTypeface == null) {
      regularTypeface = loadAssetTypeface("fonts/Roboto-Regular.ttf");
    }

    return regularTypeface != null ? regularTypeface : Typeface.DEFAULT;
  }

  public void publishFontSize(int fontSize, boolean showStatusBar, long timestamp) {
    // Example: index 2 emits an event named font-medium, while an index outside 0 to 6 gives a
    // null name.
    eventSubject.onNext(new FontSizeEvent(getFontSizeName(fontSize), showStatusBar, timestamp));
  }

  /**
   * The enabled flag holds the showStatusBar value passed to publishFontSize.
   */
  public static final class FontSizeEvent {
    private String fontName;
    private long timestamp;
    private boolean enabled;

    FontSizeEvent(String fontName, boolean enabled, long timestamp) {
      this.fontName = fontName;
      this.enabled = enabled;
      this.timestamp = timestamp;
    }

    public String getFontName() {
      return fontName;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public boolean getEnabled() {
      return enabled;
    }

  }

}
