/*
 * Unchecked exception that pairs a message with the underlying cause it wraps.
 */
package garrozo.inventoryphotos.qrcode.core.exception;

public class QRGenerationException extends RuntimeException {
    public QRGenerationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
