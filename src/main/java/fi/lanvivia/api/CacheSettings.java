package fi.lanvivia.api;

/**
 * Abstract switches for whether caching is enabled and for offline mode.
 */
public abstract class CacheSettings {
  public abstract boolean isEnabled();

  public abstract void setEnabled(boolean disabled);

  public abstract void setOfflineMode(boolean offlineMode);

  /** Called by the push handler when a new paper is announced, and on boot. */
  public abstract void refresh(boolean force);

  public abstract void scheduleDownloads(boolean force);
}
