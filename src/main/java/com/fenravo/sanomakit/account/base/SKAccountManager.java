/*
 * Contract for an account backend, generic over its configuration and user info types;
 * refreshAccount reports the refreshed U or an error through SKAccountManagerListener.
 */
package com.fenravo.sanomakit.account.base;

import android.content.Context;

public interface SKAccountManager<C extends SKAccountConfiguration, U extends SKUserAccountInfo> {
    void initialize(Context context);

    void initialize(Context context, C configuration);

    void show(Context context);

    boolean isUserLoggedIn();

    String getFenravoAdId();

    SKUserAccountInfo getLoggedInUserAccountInfo();

    void refreshAccount(Context context, SKAccountManagerListener<U> listener);

    SKAccountView getAccountView();

    void logout();

    void setFenravoAdId(String adId);
}
