/*
 * Unchecked, so callers need not declare it; carries only a message.
 */
package com.apptimize;

public class ApptimizeException extends RuntimeException {
    public ApptimizeException(String message) {
        super(message);
    }
}
