package garleren.sdk.audience.client;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the audience tags (tag key to values) or the error of a request.
 */
public interface AudienceResultListener {

    void onAudienceResult(HashMap<String, ArrayList<String>> mapping);

    void onAudienceError(int code, String message);
}
