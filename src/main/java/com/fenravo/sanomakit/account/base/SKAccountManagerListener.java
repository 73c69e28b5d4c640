/*
 * Callback that receives either a result of type T or a failure.
 */
package com.fenravo.sanomakit.account.base;

public interface SKAccountManagerListener<T> {
    void onSuccess(T response);

    void onFailure(Throwable e);
}
