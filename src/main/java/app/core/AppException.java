/*
 * Exception that carries a message plus two boolean flags fixed at construction.
 */
package app.core;

public final class AppException extends Exception {
    public final boolean retryable;
    public final boolean showToUser;

    // Bits set in defaultsMask make the matching flag fall back to false.
    public AppException(String str, int defaultsMask, boolean retryable, boolean showToUser) {
        super(str);
        // Mask 2 clears only retryable and mask 6 clears both; bit 1 has no effect.
        this.retryable = (defaultsMask & 2) != 0 ? false : retryable;
        this.showToUser = (defaultsMask & 4) != 0 ? false : showToUser;
    }
}
