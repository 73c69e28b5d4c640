/*
 * Dagger factory for a JsonCache<MenuResponse>, which ApiModule.createMenuCache builds from a
 * Context, Gson, PreferenceManager and AnalyticsManager. get resolves all four providers at call
 * time and passes them to the static provideMenuCache, which rejects a null result. The factory
 * keeps no cache instance, so each get returns whatever the module method creates on that call.
 */
package fi.lanvivia.api;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.apiresponses.MenuResponse;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

public final class MenuCacheFactory implements Factory<JsonCache<MenuResponse>> {
  private final ApiModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public MenuCacheFactory(ApiModule module, Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<PreferenceManager> preferenceManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public JsonCache<MenuResponse> get() {
    // The module instance is fixed at construction; only the four dependencies are looked up anew
    // on each call.
    return provideMenuCache(module, contextProvider.get(), gsonProvider.get(), preferenceManagerProvider.get(), analyticsManagerProvider.get());
  }

  public static MenuCacheFactory create(ApiModule module, Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<PreferenceManager> preferenceManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new MenuCacheFactory(module, contextProvider, gsonProvider, preferenceManagerProvider, analyticsManagerProvider);
  }

  public static JsonCache<MenuResponse> provideMenuCache(ApiModule instance, Context context,
      Gson gson, PreferenceManager preferenceManager, AnalyticsManager analyticsManager) {
    // A null from createMenuCache throws a NullPointerException with this message here, rather
    // than when the cache is first used.
    return Preconditions.checkNotNull(instance.createMenuCache(context, gson, preferenceManager, analyticsManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
