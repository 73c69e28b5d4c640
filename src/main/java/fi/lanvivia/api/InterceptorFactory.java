/*
 * Stateless Dagger factory shared through one static instance; each get still returns a new
 * ConnectionClassInterceptor.
 */
package fi.lanvivia.api;

import dagger.internal.Factory;

public final class InterceptorFactory implements Factory<ConnectionClassInterceptor> {
  private static final InterceptorFactory INSTANCE = new InterceptorFactory();

  @Override
  public ConnectionClassInterceptor get() {
    return new ConnectionClassInterceptor();
  }

  public static InterceptorFactory create() {
    return INSTANCE;
  }
}
