/*
 * FenravoKit calls each registered item's onInitialize before its initialization listener.
 */
package com.fenravo.sanomakit.base;

public interface SKInitRunnableItem {
  void onInitialize();
}
