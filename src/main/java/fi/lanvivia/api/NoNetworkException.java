package fi.lanvivia.api;

/**
 * Thrown when no network is available
 */
public class NoNetworkException extends RuntimeException {
    /**
     * Only code in this package can throw it, and it carries no message.
     */
    NoNetworkException() {
    }
}
