/*
 * Tags log lines with the authenticated user's name: the request filter puts it into the SLF4J MDC
 * under MDC_KEY_USERNAME and the response filter removes it through cleanup, which is static and
 * callable without an instance.
 */
package com.torrotro.deployit.core.rest.resteasy;

import com.torrotro.deployit.security.Permissions;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Provider
@Component
public class UsernameInjectorPrePostProcessor implements ContainerRequestFilter, ContainerResponseFilter {

    private static final Logger logger = LoggerFactory.getLogger(UsernameInjectorPrePostProcessor.class);

    /**
     * Used to display username with log messages
     */
    public static final String MDC_KEY_USERNAME = "username";

    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        // Removing the key stops a later request on the same pooled thread from logging under this
        // user.
        cleanup();
    }

    /**
     * Removes the username from the MDC afterwards
     */
    public static void cleanup() {
        try {
            // Errors while removing are logged rather than thrown, so they never propagate out of
            // the response filter.
            MDC.remove(MDC_KEY_USERNAME);
        } catch (Exception e) {
            logger.error("Error cleaning up after " + UsernameInjectorPrePostProcessor.class.getSimpleName(), e);
        }
    }

    public void filter(ContainerRequestContext requestContext) throws IOException {
        final Authentication authentication = Permissions.getAuthentication();
        // Without an authentication the key is not written for this request.
        if (authentication != null) {
            MDC.put(MDC_KEY_USERNAME, authentication.getName());
        }
    }
}
