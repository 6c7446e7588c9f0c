/*
 * Runs a RESTEasy mock dispatcher with four request providers and a Probe resource. During one
 * request, Probe reads the authenticated username from MDC, the request path, the default
 * multipart content type and the name of its work directory. After the response, the test checks
 * that each of these thread-bound values is gone and that the work directory under the temporary
 * root has been deleted.
 */
package com.torrotro.deployit.core.rest.resteasy;

import com.torrotro.deployit.repository.WorkDirContext;

import java.io.File;
import java.util.Arrays;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.spi.HttpRequest;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.MDC;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RequestFiltersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Path("/probe")
    public static class Probe {
        @Context
        private HttpRequest request;

        @GET
        @Workdir(prefix = "probe")
        public String probe() {
            return String.join("|", MDC.get(UsernameInjectorPrePostProcessor.MDC_KEY_USERNAME), PathInterceptor.PATH.get(),
                    String.valueOf(request.getAttribute("resteasy.provider.multipart.inputpart.defaultContentType")),
                    new File(WorkdirHolder.get().getPath()).getName().split("-")[0]);
        }
    }

    @After
    public void clear() {
        // The security context is bound to the thread, so it is cleared to keep "alice" out of
        // other tests on the same thread.
        SecurityContextHolder.clearContext();
    }

    @Test
    public void filtersGiveEachRequestItsUserPathCharsetAndWorkdirAndClearThemAfter() throws Exception {
        // The instance is discarded; constructing it makes the temporary root the base for work
        // directories, which the empty-root check at the end relies on.
        new WorkDirContext(tmp.getRoot());
        Dispatcher dispatcher = MockDispatcherFactory.createDispatcher();
        for (Object provider : Arrays.asList(new UsernameInjectorPrePostProcessor(), new PathInterceptor(),
                new ContentTypeSetterPreProcessorInterceptor(), new WorkdirInterceptor())) {
            dispatcher.getProviderFactory().registerProviderInstance(provider);
        }
        dispatcher.getRegistry().addSingletonResource(new Probe());
        // invoke runs on this thread, so the authentication set here is what the username provider
        // reads.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("alice", null));
        MockHttpResponse response = new MockHttpResponse();
        dispatcher.invoke(MockHttpRequest.get("/probe"), response);

        assertEquals("alice|/probe|*/*; charset=UTF-8|probe", response.getContentAsString());
        // Once invoke returns, the MDC username, the path, the workdir holder and the directory on
        // disk must all be gone.
        assertNull(MDC.get(UsernameInjectorPrePostProcessor.MDC_KEY_USERNAME));
        assertNull(PathInterceptor.PATH.get());
        assertNull(WorkdirHolder.get());
        assertEquals(0, tmp.getRoot().list().length);
    }
}
