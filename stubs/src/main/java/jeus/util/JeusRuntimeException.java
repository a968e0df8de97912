package jeus.util;

/**
 * Stand-in for JEUS: the runtime exception that wraps a cause.
 */
public class JeusRuntimeException extends RuntimeException {
    public JeusRuntimeException(Throwable cause) {
        super(cause);
    }
}
