package com.fenravo.sanomakit.analytics.base;

/**
 * Exception thrown when key is not found in the Analytics parameters.
 */
public class SKInvalidKeyException extends Exception {
    /**
     * Checked exception, so callers must catch or declare it.
     */
    public SKInvalidKeyException(String message) {
        super(message);
    }
}
