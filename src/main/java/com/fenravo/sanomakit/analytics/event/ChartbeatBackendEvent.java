/*
 * Holds one Chartbeat analytics event in public mutable fields with matching getters and setters,
 * and renders itself as JSON. The type comes from the constructor and has no setter; every other
 * field starts null until set.
 */
package com.fenravo.sanomakit.analytics.event;

import com.google.gson.Gson;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsBackendEvent;
import com.fenravo.sanomakit.analytics.base.model.SKUserInfoParameter;
import com.fenravo.sanomakit.analytics.base.type.SKEventVisibilityType;

import java.util.List;

public class ChartbeatBackendEvent implements SKAnalyticsBackendEvent {

  public SKChartbeatAnalyticsEventType type;

  public String category;
  public SKEventVisibilityType visibility;
  public String name;
  public String action;
  public String label;
  public List<String> tags;
  public SKUserInfoParameter userInfo;

  /**
   * A null type is stored as is; nothing here checks it.
   */
  public ChartbeatBackendEvent(SKChartbeatAnalyticsEventType type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getAction() {
    return action;
  }

  public SKChartbeatAnalyticsEventType getType() {
    return type;
  }

  public SKUserInfoParameter getUserInfo() {
    return userInfo;
  }

  public List<String> getTags() {
    return tags;
  }

  public String getLabel() {
    return label;
  }

  public String getCategory() {
    return category;
  }

  public SKEventVisibilityType getVisibility() {
    return visibility;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setUserInfo(SKUserInfoParameter userInfo) {
    this.userInfo = userInfo;
  }

  /**
   * Stores the caller's list itself, not a copy, so later changes to that list show up in this
   * event and in toString.
   */
  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setVisibility(SKEventVisibilityType visibility) {
    this.visibility = visibility;
  }

  @Override
  public String toString() {
    // Gson serializes every field by reflection, including the nested userInfo and the tags list;
    // with a default Gson, null fields are left out and enums appear by constant name.
    return new Gson().toJson(this);
  }
}
