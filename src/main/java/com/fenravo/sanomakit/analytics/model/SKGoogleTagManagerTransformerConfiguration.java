/*
 * Mutable bag of values: kit and app version and name, device and ad identifiers, user id and
 * login state, user agent, screen orientation, a category prefix and suffix, and a list of Krux
 * segments. Every field has a plain getter and setter with no checks, so the caller must fill it
 * in before use, and any String left unset reads as null.
 */
package com.fenravo.sanomakit.analytics.model;

import java.util.List;

public class SKGoogleTagManagerTransformerConfiguration {

  private String fenravoKitVersion;
  private String appVersion;
  private String appName;
  private String categoryPrefix;
  private String categorySuffix;
  private String deviceAdId;
  private String deviceId;
  private String fenravoAdId;
  /**
   * Orientation is free text; no set of values is enforced here.
   */
  private String orientation;
  private String userAgent;
  private String userId;
  /**
   * Primitive boolean, so an unset login state reads as false rather than null.
   */
  private boolean loggedIn;
  /**
   * Stored by reference: setKruxSegments keeps the caller's list, so later changes to that list
   * are seen through this object.
   */
  private List<String> kruxSegments;

  public String getAppName() {
    return appName;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getCategoryPrefix() {
    return categoryPrefix;
  }

  public String getCategorySuffix() {
    return categorySuffix;
  }

  public String getDeviceAdId() {
    return deviceAdId;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public List<String> getKruxSegments() {
    return kruxSegments;
  }

  public String getOrientation() {
    return orientation;
  }

  public String getFenravoAdId() {
    return fenravoAdId;
  }

  public String getFenravoKitVersion() {
    return fenravoKitVersion;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String getUserId() {
    return userId;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setCategoryPrefix(String categoryPrefix) {
    this.categoryPrefix = categoryPrefix;
  }

  public void setCategorySuffix(String categorySuffix) {
    this.categorySuffix = categorySuffix;
  }

  public void setDeviceAdId(String deviceAdId) {
    this.deviceAdId = deviceAdId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setKruxSegments(List<String> kruxSegments) {
    this.kruxSegments = kruxSegments;
  }

  public void setLoggedIn(boolean loggedIn) {
    this.loggedIn = loggedIn;
  }

  public void setOrientation(String orientation) {
    this.orientation = orientation;
  }

  public void setFenravoAdId(String fenravoAdId) {
    this.fenravoAdId = fenravoAdId;
  }

  public void setFenravoKitVersion(String fenravoKitVersion) {
    this.fenravoKitVersion = fenravoKitVersion;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
