package com.fenravo.sanomakit.base;

/**
 * The callback runs on the fetch thread and fires even when no advertising id could be read.
 */
public interface SKInitializationListener {
  /** Callback to be invoked after FenravoKit is initialized successfully. */
  void onInitialized();
}
