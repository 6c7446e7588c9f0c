/*
 * Declares the read-only XML endpoints under /metadata for type descriptors, the inheritance map,
 * permissions and orchestrator names.
 */
package com.torrotro.deployit.engine.api;

import com.torrotro.deployit.engine.api.security.Permission;
import com.torrotro.deployit.plugin.api.reflect.Descriptor;
import com.torrotro.deployit.plugin.api.reflect.Type;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The types of configuration item, the permissions and the orchestrators that the server knows.
 */
@Path("/metadata")
@Produces({MediaType.APPLICATION_XML})
public interface MetadataService {

    @GET
    @Path("type")
    List<Descriptor> listDescriptors();

    // The typeName path segment is converted to a Type through its static valueOf, as JAX-RS does
    // for any parameter type that has such a method.
    @GET
    @Path("type/{typeName}")
    Descriptor findDescriptor(@PathParam("typeName") Type type);

    @GET
    @Path("inheritance")
    Map<String, Set<String>> inheritance();

    @GET
    @Path("permissions")
    List<Permission> listPermissions();

    @GET
    @Path("orchestrators")
    List<String> listOrchestrators();
}
