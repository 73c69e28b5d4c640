/*
 * Unchecked exception with a message; only code in this package can create it.
 */
package fi.lanvivia.api;

class MALRequestException extends RuntimeException {
    MALRequestException(String message) {
        super(message);
    }
}
