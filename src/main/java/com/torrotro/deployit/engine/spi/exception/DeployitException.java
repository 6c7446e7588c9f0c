/*
 * A runtime exception whose message is the constructor message followed by any lines added later
 * with add, joined by newlines.
 */
package com.torrotro.deployit.engine.spi.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the server's exceptions; messages can be collected with {@link #add(String, Object...)}.
 */
public class DeployitException extends RuntimeException {

    private final List<String> messages = new ArrayList<>();

    public DeployitException() {
    }

    public DeployitException(String message) {
        super(message);
    }

    /**
     * This constructor formats even when no params are given, so a lone % in the template makes
     * String.format throw.
     */
    public DeployitException(String messageTemplate, Object... params) {
        super(String.format(messageTemplate, params));
    }

    public DeployitException(Throwable cause) {
        super(cause);
    }

    public DeployitException(Throwable cause, String messageTemplate, Object... params) {
        // With no params the template is used as is, so text containing % needs no escaping here.
        super(params.length == 0 ? messageTemplate : String.format(messageTemplate, params), cause);
    }

    /**
     * Returns this so calls can chain; new DeployitException("Invalid").add("field %s", "x") has
     * the message Invalid, a newline, then field x.
     */
    public DeployitException add(String messageTemplate, Object... params) {
        messages.add(String.format(messageTemplate, params));
        return this;
    }

    @Override
    public String getMessage() {
        List<String> all = new ArrayList<>();
        if (super.getMessage() != null) {
            all.add(super.getMessage());
        }
        all.addAll(messages);
        // Null only when there is neither a base message nor an added one; when both exist, the
        // base message comes first.
        return all.isEmpty() ? null : String.join("\n", all);
    }
}
