/*
 * Wraps a parsed response body: a map, an instance of the expected class, or null.
 */
package io.garleren.sdk.network;

public class ResponseHolder {
    public final Object body;

    public ResponseHolder(Object responseObject) {
        body = responseObject;
    }
}
