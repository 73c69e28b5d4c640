/*
 * Callback pair reporting either a typed result or the failure's Throwable.
 */
package com.zallavex.spns.client.android;

interface ResultCallback<ResultType> {
	void onSuccess(ResultType result);
	void onFailure(Throwable e);
}
