/*
 * Declares the JAX-RS contract for reading and writing roles, their principals and their
 * permissions as XML under /security; it holds no logic of its own. List calls take an optional
 * role-name pattern, paging fields gathered from query parameters, and an order string.
 */
package com.torrotro.deployit.core.api;

import com.torrotro.deployit.core.api.dto.RolePermissions;
import com.torrotro.deployit.engine.api.dto.Ordering;
import com.torrotro.deployit.engine.api.dto.Paging;
import com.torrotro.deployit.engine.api.security.Role;
import com.torrotro.deployit.engine.api.security.RolePrincipals;

import java.util.List;

import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Roles, their principals and their permissions on configuration items or globally.
 */
@Path("/security")
@Produces({MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_XML})
public interface InternalSecurityProxy {

    @GET
    @Path("role/{roleName}/exists")
    Boolean exists(@PathParam("roleName") String roleName);

    // JAX-RS builds the Ordering from the order query parameter through its static valueOf, so
    // order=name:desc sorts by name in descending order.
    @GET
    @Path("roles")
    List<Role> list(@QueryParam("id") String id, @QueryParam("rolePattern") String rolePattern,
                    @BeanParam Paging paging, @QueryParam("order") Ordering order);

    // The {id:.*} template lets the id span slashes, so permissions/Applications/example binds the
    // id Applications/example; includeInherited is false unless given.
    @GET
    @Path("permissions/{id:.*}")
    List<RolePermissions> readRolePermissions(@PathParam("id") String id, @QueryParam("rolePattern") String rolePattern,
                                              @BeanParam Paging paging, @QueryParam("order") Ordering order,
                                              @QueryParam("includeInherited") @DefaultValue("false") Boolean includeInherited);

    @PUT
    @Path("permissions/{id:.*}")
    void writeRolePermissions(@PathParam("id") String id, List<RolePermissions> permissions);

    @GET
    @Path("roles/principals")
    List<RolePrincipals> readRolePrincipals(@QueryParam("rolePattern") String rolePattern, @BeanParam Paging paging,
                                            @QueryParam("order") Ordering order);

    @PUT
    @Path("roles/principals")
    void writeRolePrincipals(List<RolePrincipals> rolePrincipals);
}
