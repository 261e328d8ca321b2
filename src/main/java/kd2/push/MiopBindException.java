package kd2.push;

/** The long connection refused to bind the client to its room. */
public class MiopBindException extends Exception {
    public MiopBindException(String message) {
        super(message);
    }
}
