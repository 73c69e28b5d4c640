package com.fenravo.sanomakit.tag.garleren;

/**
 * Configuration for the Garleren tag manager.
 */
public class SKGarlerenConfiguration {
  public String apiToken;
  public boolean forceIpOnly;
  /**
   * Kept when the JSON omits the field, since Gson leaves it untouched. GarlerenTagManager also
   * replaces zero or negative values with 90.
   */
  public int tagCacheExpireSeconds = 90;

  public String getApiToken() {
    return apiToken;
  }

  public int getTagCacheExpireSeconds() {
    return tagCacheExpireSeconds;
  }

  public boolean isForceIpOnly() {
    return forceIpOnly;
  }

  public void setApiToken(String apiToken) {
    this.apiToken = apiToken;
  }

  public void setForceIpOnly(boolean forceIpOnly) {
    this.forceIpOnly = forceIpOnly;
  }
}
