/*
 * Turns any RuntimeException escaping a resource into a plain-text HTTP response carrying the
 * exception message, logging it on the way.
 */
package com.torrotro.deployit.core.rest.resteasy;

import com.torrotro.deployit.engine.spi.exception.DeployitException;
import com.torrotro.deployit.engine.spi.exception.HttpResponseCodeResult;
import com.torrotro.deployit.engine.spi.exception.SuppressStackTrace;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Answers a DeployitException with the status of its @HttpResponseCodeResult and its message, any other failure with
 * 500.
 */
@Provider
@Component
public class DeployitExceptionMapper implements ExceptionMapper<RuntimeException> {

    private static final Logger logger = LoggerFactory.getLogger(DeployitExceptionMapper.class);

    @Override
    public Response toResponse(RuntimeException e) {
        // A WebApplicationException already carries its response, so it is returned as is and not
        // logged.
        if (e instanceof WebApplicationException) {
            return ((WebApplicationException) e).getResponse();
        }
        HttpResponseCodeResult result = e.getClass().getAnnotation(HttpResponseCodeResult.class);
        // The annotation is read from the exception's own class and honoured only for a
        // DeployitException; any other annotated runtime exception still gets 500.
        int status = e instanceof DeployitException && result != null ? result.statusCode() : 500;
        SuppressStackTrace suppress = e.getClass().getAnnotation(SuppressStackTrace.class);
        // A suppressed exception logs one warning line with its class name and message; any other
        // exception logs an error with its stack trace.
        if (suppress != null && suppress.suppressStackTrace()) {
            logger.warn("{}: {}", e.getClass().getSimpleName(), e.getMessage());
        } else {
            logger.error(e.getMessage(), e);
        }
        // String.valueOf turns a null message into the text null.
        return Response.status(status).entity(String.valueOf(e.getMessage())).type(MediaType.TEXT_PLAIN).build();
    }
}
