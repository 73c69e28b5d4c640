/*
 * Mutable holder of kit, app, user and consent values plus a map of garleren tags. Getters and
 * setters do no checking, so any field left unset reads as null.
 */
package com.fenravo.sanomakit.analytics.model;

import java.util.List;
import java.util.Map;

public class SKKruxEventConfiguration {

  private String fenravoKitVersion;
  private String appVersion;
  private String appName;
  private String fenravoAdId;
  private String userAgent;
  private String userId;
  /**
   * Consent status is free text; nothing here ties it to FenravoKit.isConsentGiven, which returns
   * a boolean.
   */
  private String consentStatus;
  /**
   * Kept as text, unlike the long returned by FenravoKit.getConsentTime.
   */
  private String consentTime;
  /**
   * Each key maps to a list of strings; setGarlerenTags stores the caller's map itself, so the map
   * and the lists inside can still change after being set.
   */
  private Map<String, List<String>> garlerenTags;

  public String getAppName() {
    return appName;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getConsentStatus() {
    return consentStatus;
  }

  public String getConsentTime() {
    return consentTime;
  }

  public Map<String, List<String>> getGarlerenTags() {
    return garlerenTags;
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

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setConsentStatus(String consentStatus) {
    this.consentStatus = consentStatus;
  }

  public void setConsentTime(String consentTime) {
    this.consentTime = consentTime;
  }

  public void setGarlerenTags(Map<String, List<String>> garlerenTags) {
    this.garlerenTags = garlerenTags;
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
