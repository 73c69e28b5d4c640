/*
 * Keeps the latest menu in a BehaviorSubject, seeded from the on-disk JSON cache and then
 * refreshed from the server on a fixed interval. The constructor loads the cached "menu.js" entry,
 * then waits for the first configuration, whose update interval drives the reload timer, before
 * loadMenu starts polling. Successful responses are pushed to subscribers and written back to the
 * cache. Thrown errors are retried after a delay that doubles with each consecutive failure.
 */
package fi.lanvivia.api;

import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.apiresponses.MenuResponse;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subjects.BehaviorSubject;

public class MenuLoader {
  /**
   * BehaviorSubject replays the most recent menu to each new subscriber. The serialized wrapper
   * orders onNext calls coming from the network thread and from the constructor.
   */
  private final Subject<MenuResponse, MenuResponse> menuSubject = new SerializedSubject<>(BehaviorSubject.create());
  private final MALClient client;
  private final JsonCache<MenuResponse> menuCache;
  private int updateIntervalSeconds = 0;
  private int failureCount = 0;
  private int retryDelaySeconds = 0;

  MenuLoader(MALClient client, ConfigurationLoader configurationLoader, JsonCache<MenuResponse> menuCache) {
    this.client = client;
    this.menuCache = menuCache;

    // A read that throws removes the "menu.js" entry, so the unreadable entry is dropped and the
    // subject starts empty.
    try {
      MenuResponse cachedMenu = menuCache.loadJson("menu.js");
      if (cachedMenu != null) {
        this.menuSubject.onNext(cachedMenu);
      }
    } catch (Throwable t) {
      menuCache.removeJson("menu.js");
    }

    // Only the first configuration is taken, so the update interval is fixed at that value and
    // polling starts once.
    configurationLoader.getConfigurationObservable().first().subscribe(
        config -> onConfigurationLoaded(config), Throwable::printStackTrace);
  }

  private void onConfigurationLoaded(Configuration config) {
    updateIntervalSeconds = config.getUpdatePagesAfter();
    loadMenu();
  }

  private void onMenuRequestFailed(Throwable error) {
    failureCount++;
    // Exponential backoff: 2^n seconds
    retryDelaySeconds = (int) Math.pow(2.0d, (double) failureCount);
    String errorMessage = "Menu request failed, retrying in " + retryDelaySeconds + " seconds (" + failureCount + ")";
    error.getCause();
  }

  private void resetFailureCount() {
    failureCount = 0;
  }

  private Observable repeatDelay(Observable observable) {
    return observable.flatMap(new Func1<Void, Observable>() {
      public Observable call(Void ignored) {
        return MenuLoader.this.timerForUpdate(ignored);
      }
    });
  }

  private Observable retryDelay(Observable observable) {
    return observable.flatMap(new Func1<Throwable, Observable>() {
      public Observable call(Throwable error) {
        return MenuLoader.this.timerForRetry(error);
      }
    });
  }

  /**
   * With a Response-typed observable, Retrofit reports a non-2xx reply as a normal emission, not
   * an error. Such a reply neither updates the subject nor triggers the retry path, and the normal
   * reload interval applies.
   */
  private void onMenuResponse(Response response) {
    if (response.isSuccessful()) {
      MenuResponse menu = (MenuResponse) response.body();
      ((Observer) this.menuSubject).onNext(response.body());
      this.menuCache.storeJson("menu.js", menu);
    } else {
      String errorMessage = "Menu load failed: " + response.code() + " " + response.message();
    }

    String message = "Menu reload in " + updateIntervalSeconds + " seconds";
  }

  private Observable timerForUpdate(Void ignored) {
    return Observable.timer((long) updateIntervalSeconds, TimeUnit.SECONDS);
  }

  private Observable timerForRetry(Throwable error) {
    return Observable.timer((long) retryDelaySeconds, TimeUnit.SECONDS);
  }

  private void loadMenu() {
    // doOnError runs before retryWhen sees the error, so retryDelaySeconds is already raised when
    // timerForRetry reads it. repeatWhen resubscribes after updateIntervalSeconds once a request
    // completes, and retryWhen resubscribes after each thrown error, so the loop never ends on its
    // own. Each subscription runs the request on a new thread.
    this.client.getMenu().subscribeOn(Schedulers.newThread())
        .doOnError(error -> onMenuRequestFailed(error))
        .doOnCompleted(() -> resetFailureCount())
        .repeatWhen(observable -> repeatDelay(observable))
        .retryWhen(observable -> retryDelay(observable))
        .subscribe(response -> onMenuResponse(response), Throwable::printStackTrace);
  }

  public Observable<MenuResponse> getMenuObservable() {
    return this.menuSubject;
  }
}
