/*
 * Checked error reporting that a source's news could not be extracted, with the underlying cause.
 */
package com.norrivo.sne;

public class ExtractorException extends Exception {
    public ExtractorException(String message, Throwable cause) {
        super(message, cause);
    }
}
