package io.garleren.sdk.network;

/**
 * One POST for GLPostReqAsync: the object sent as JSON, the URL, and the class the answer is read
 * into (null for a plain map).
 */
public class GLRequest {

    public final Object payloadObject;
    public final String url;
    public final Class expectedClass;

    public GLRequest(Object payloadObject, String url, Class expectedClass) {
        this.payloadObject = payloadObject;
        this.url = url;
        this.expectedClass = expectedClass;
    }
}
