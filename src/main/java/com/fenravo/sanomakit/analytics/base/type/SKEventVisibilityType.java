/*
 * Appear and disappear states for visibility events, plus an ALL value.
 */
package com.fenravo.sanomakit.analytics.base.type;

public enum SKEventVisibilityType {
	APPEAR,
	DISAPPEAR,
	ALL
}
