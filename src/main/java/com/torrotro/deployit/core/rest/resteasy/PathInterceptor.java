/*
 * Stores each request's path per thread so code on that thread can read it from PATH; the request
 * filter sets it and the response filter clears it.
 */
package com.torrotro.deployit.core.rest.resteasy;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Saves the path
 */
@Component
@Provider
public class PathInterceptor implements ContainerRequestFilter, ContainerResponseFilter {

    private static final Logger logger = LoggerFactory.getLogger(PathInterceptor.class);
    /**
     * Set only between the request and response filters on the serving thread; reads after cleanup
     * return null.
     */
    public static final ThreadLocal<String> PATH = new ThreadLocal<String>();

    public static void cleanup() {
        try {
            PATH.remove();
        } catch (Exception e) {
            logger.error("Error cleaning up after " + PathInterceptor.class.getSimpleName(), e);
        }
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        PATH.set(requestContext.getUriInfo().getPath());
    }

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        // Clearing keeps a pooled worker thread from handing this path to a later request.
        cleanup();
    }

}
