/*
 * Exception that carries a message plus two boolean flags fixed at construction.
 */
package app.core;

public final class AppException extends Exception {
    public final boolean primaryFlag;
    public final boolean secondaryFlag;

    // Bits set in defaultsMask make the matching flag fall back to false.
    public AppException(String str, int defaultsMask, boolean primaryFlag, boolean secondaryFlag) {
        super(str);
        // Mask 2 clears only primaryFlag and mask 6 clears both; bit 1 has no effect.
        this.primaryFlag = (defaultsMask & 2) != 0 ? false : primaryFlag;
        this.secondaryFlag = (defaultsMask & 4) != 0 ? false : secondaryFlag;
    }
}
