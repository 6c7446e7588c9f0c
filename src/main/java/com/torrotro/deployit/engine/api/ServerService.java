/*
 * Declares the JAX-RS contract for the /server endpoints, served by DeployServerResource under the
 * /deployit context path. state, info and logo are read with GET, and every other operation is a
 * POST.
 */
package com.torrotro.deployit.engine.api;

import com.torrotro.deployit.engine.api.dto.ServerInfo;
import com.torrotro.deployit.engine.api.dto.ServerState;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The server itself: its information and state, maintenance mode, shutdown and view-as.
 */
@Path("/server")
@Produces({MediaType.APPLICATION_XML})
public interface ServerService {

    @POST
    @Path("shutdown")
    Long shutdown();

    @POST
    @Path("maintenance/start")
    void startMaintenance();

    @POST
    @Path("maintenance/stop")
    void stopMaintenance();

    @GET
    @Path("state")
    ServerState getState();

    @GET
    @Path("info")
    ServerInfo getInfo();

    @POST
    @Path("logout")
    void logout();

    // Repeated role parameters are collected into the list, so ?user=u1&role=a&role=b gives the
    // roles [a, b].
    @POST
    @Path("view-as")
    void viewAs(@QueryParam("user") String username, @QueryParam("role") List<String> roles);

    @POST
    @Path("gc")
    void gc();

    @POST
    @Path("license/reload")
    void licenseReload();

    @GET
    @Path("logo/{productName}")
    Response getLogo(@PathParam("productName") String productName);
}
