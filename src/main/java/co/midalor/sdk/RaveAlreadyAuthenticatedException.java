package co.midalor.sdk;

/**
 * Causes run-time exception, if user is logged in, he tries to
 * login again
 */
public class RaveAlreadyAuthenticatedException extends RuntimeException {

    public RaveAlreadyAuthenticatedException() {
        super("User is already authenticated. Call connectTo instead or logOut before switching users.");
    }

    /**
     * This is a method with the class's name and a String return, not a constructor; it only
     * returns the message text.
     */
    public String RaveAlreadyAuthenticatedException() {

        return "User is already authenticated. Call connectTo instead or logOut before switching users.";
    }
}
