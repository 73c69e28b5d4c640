/*
 * Static logging facade: debug, warn and logError forward to the BaseLogger held in delegate,
 * mapping debug to trace and warn to info, and each Formatted variant builds its text with
 * String.format before handing it on. Once disable() has run, later calls reach a NoOpLogger
 * instead.
 */
package com.garralin;

public final class Log2 {

  private static boolean enabled;
  private static BaseLogger delegate = new BaseLogger();

  static void disable() {
    delegate = new NoOpLogger();
  }

  public static void log(String msg) {
  }

  public static void logFormatted(String msg, Object... args) {
    log(String.format(msg, args));
  }

  static void enable() {
    enabled = true;
  }

  public static void debug(String msg) {
    delegate.trace(msg);
  }

  public static void debugFormatted(String msg, Object... args) {
    debug(String.format(msg, args));
  }

  public static void warn(String msg) {
    delegate.info(msg);
  }

  public static void logError(Throwable throwable) {
    // The text passed on is getMessage(), which can be null, and a null throwable throws
    // NullPointerException here before the delegate is reached.
    delegate.error(throwable.getMessage(), throwable);
  }

  public static void warnFormatted(String msg, Object... args) {
    warn(String.format(msg, args));
  }

  private static class BaseLogger {
    void info(String msg) {
    }

    void error(String msg, Throwable throwable) {
    }

    void trace(String msg) {
    }
  }

  private static final class NoOpLogger extends BaseLogger {

    private NoOpLogger() {
      super();
    }

    @Override
    public void info(String msg) {
    }

    @Override
    public void error(String msg, Throwable throwable) {
    }

    @Override
    void trace(String msg) {
    }
  }
}
