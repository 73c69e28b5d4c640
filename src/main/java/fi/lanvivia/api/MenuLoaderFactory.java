/*
 * Dagger factory that builds a new MenuLoader on each get from the client, a ConfigurationLoader
 * held under the name preferencesProvider, and the menu JSON cache. The MenuLoader constructor
 * reads the cache and subscribes to configuration at once, so every get starts its own loading and
 * polling.
 */
package fi.lanvivia.api;

import dagger.internal.Factory;

import fi.lanvivia.model.apiresponses.MenuResponse;

import javax.inject.Provider;

public final class MenuLoaderFactory implements Factory<MenuLoader> {
  private final Provider<MALClient> clientProvider;

  private final Provider<ConfigurationLoader> preferencesProvider;

  private final Provider<JsonCache<MenuResponse>> menuCacheProvider;

  public MenuLoaderFactory(Provider<MALClient> clientProvider,
      Provider<ConfigurationLoader> preferencesProvider,
      Provider<JsonCache<MenuResponse>> menuCacheProvider) {
    this.clientProvider = clientProvider;
    this.preferencesProvider = preferencesProvider;
    this.menuCacheProvider = menuCacheProvider;
  }

  @Override
  public MenuLoader get() {
    return new MenuLoader(clientProvider.get(), preferencesProvider.get(), menuCacheProvider.get());
  }

  public static MenuLoaderFactory create(Provider<MALClient> clientProvider,
      Provider<ConfigurationLoader> preferencesProvider,
      Provider<JsonCache<MenuResponse>> menuCacheProvider) {
    return new MenuLoaderFactory(clientProvider, preferencesProvider, menuCacheProvider);
  }
}
