/*
 * Marker type for account backend configurations passed to SKAccountManager.
 */
package com.fenravo.sanomakit.account.base;

public interface SKAccountConfiguration {
}
