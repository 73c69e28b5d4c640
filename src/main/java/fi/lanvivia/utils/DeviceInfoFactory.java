/*
 * Dagger factory that creates a new DeviceInfo from the Context provider's current value on each
 * get.
 */
package fi.lanvivia.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceInfoFactory implements Factory<DeviceInfo> {
  private final Provider<Context> contextProvider;

  public DeviceInfoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static DeviceInfoFactory create(Provider<Context> contextProvider) {
    return new DeviceInfoFactory(contextProvider);
  }

  @Override
  public DeviceInfo get() {
    // The Context is looked up on each call rather than captured at construction.
    return new DeviceInfo(contextProvider.get());
  }
}
