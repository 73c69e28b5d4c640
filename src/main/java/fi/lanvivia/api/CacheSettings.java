package fi.lanvivia.api;

/**
 * Abstract switches for whether caching is enabled and for offline mode.
 */
public abstract class CacheSettings {
  public abstract boolean isEnabled();

  public abstract void setEnabled(boolean disabled);

  public abstract void setOfflineMode(boolean offlineMode);
}
