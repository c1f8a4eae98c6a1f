package app.source;

import base.Source;

/**
 * A source of values, which may be of any Java type.
 */
public interface ValueSource extends Source {
    /**
     * Callers must check or cast the result, since its type varies.
     */
    Object fetchValue();
}
