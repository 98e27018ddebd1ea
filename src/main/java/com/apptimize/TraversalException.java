package com.apptimize;

// Raised when a property of a view cannot be read or written while walking the view tree.
class TraversalException extends RuntimeException {
    TraversalException(String message, Throwable cause) {
        super(message, cause);
    }
}
