/*
 * Declares a readiness check and a reset for implementers.
 */
package app.feature.actions;

public interface Checkable {
    boolean isReady();

    void reset();
}
