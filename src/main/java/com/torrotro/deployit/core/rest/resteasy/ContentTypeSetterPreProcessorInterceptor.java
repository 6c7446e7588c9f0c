/*
 * Request filter, registered as a Spring bean and JAX-RS provider, that runs on every incoming
 * request.
 */
package com.torrotro.deployit.core.rest.resteasy;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

import org.springframework.stereotype.Component;

@Component
@Provider
public class ContentTypeSetterPreProcessorInterceptor implements ContainerRequestFilter {

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // Multipart input parts that carry no content type of their own are then read as any type
        // in UTF-8.
        requestContext.setProperty("resteasy.provider.multipart.inputpart.defaultContentType", "*/*; charset=UTF-8");
    }
}
