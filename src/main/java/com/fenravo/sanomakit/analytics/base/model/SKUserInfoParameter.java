/*
 * Login and subscription states that an event's info field can carry.
 */
package com.fenravo.sanomakit.analytics.base.model;

public enum SKUserInfoParameter {
	NOT_LOGGED_IN,
	LOGGED_IN,
	LOGGED_IN_AND_SUBSCRIBED,
	LOGGED_IN_AND_SUBSCRIBED_EXTRA,
	LOGGED_IN_AND_SUBSCRIBED_COMBO
}
