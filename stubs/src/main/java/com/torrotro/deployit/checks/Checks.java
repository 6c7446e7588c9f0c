// Stand-in for the argument checks library: precondition checks with formatted messages.
package com.torrotro.deployit.checks;

public class Checks {

    public static <T> T checkNotNull(T reference, String messageTemplate, Object... args) {
        if (reference == null) {
            throw new IncorrectArgumentException(messageTemplate, args);
        }
        return reference;
    }

    public static void checkArgument(boolean expression, String messageTemplate, Object... args) {
        if (!expression) {
            throw new IncorrectArgumentException(messageTemplate, args);
        }
    }

    public static class IncorrectArgumentException extends RuntimeException {

        public IncorrectArgumentException(String messageTemplate, Object... args) {
            super(String.format(messageTemplate, args));
        }
    }
}
