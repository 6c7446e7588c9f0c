/*
 * Binds a work dir to the request thread, through WorkdirHolder, for resource methods that ask for
 * one, and releases it in the response filter. Both filters look up the annotation again for the
 * matched method.
 */
package com.torrotro.deployit.core.rest.resteasy;

import java.lang.reflect.Method;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import org.springframework.stereotype.Component;

/**
 * Gives a resource method annotated with {@link Workdir} a work dir for the request, and clears it afterwards as its
 * {@link Workdir.Clean} says: always, or only when the call failed.
 */
@Provider
@Component
public class WorkdirInterceptor implements ContainerRequestFilter, ContainerResponseFilter {

    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext requestContext) {
        Workdir workdir = workdir();
        if (workdir != null) {
            WorkdirHolder.initWorkdir(workdir.prefix());
        }
    }

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {
        Workdir workdir = workdir();
        // With a mode other than ALWAYS, the work dir is cleared only for error statuses such as
        // 404 or 500, and stays held after a 200.
        if (workdir != null && (workdir.clean() == Workdir.Clean.ALWAYS || responseContext.getStatus() >= 400)) {
            WorkdirHolder.clear();
        }
    }

    private Workdir workdir() {
        Method method = resourceInfo.getResourceMethod();
        // No matched resource method means no work dir.
        if (method == null) {
            return null;
        }
        Workdir workdir = method.getAnnotation(Workdir.class);
        // The method's annotation wins over one on its class.
        return workdir != null ? workdir : resourceInfo.getResourceClass().getAnnotation(Workdir.class);
    }
}
