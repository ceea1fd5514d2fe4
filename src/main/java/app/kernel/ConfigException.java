/*
 * A config or subscription failure; fatal ones are not retried from the cached node source.
 */
package app.kernel;

public final class ConfigException extends Exception {
    public final boolean fatal;

    public ConfigException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }
}
