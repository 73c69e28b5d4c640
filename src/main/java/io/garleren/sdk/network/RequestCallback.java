/*
 * Receives a GLPostReqAsync outcome on the main thread, either the parsed body or an error code
 * and message.
 */
package io.garleren.sdk.network;

public interface RequestCallback {
    void onSuccess(io.garleren.sdk.network.ResponseHolder responseHolder);
    void onFailure(int code, String errorMsg);
}
