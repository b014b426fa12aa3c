/*
 * Unchecked exception type, so code that throws it needs no throws clause.
 */
package com.rallero.api;

public class RalleRoException extends RuntimeException {
    public RalleRoException() {
        super();
    }

    public RalleRoException(String message) {
        super(message);
    }
}
