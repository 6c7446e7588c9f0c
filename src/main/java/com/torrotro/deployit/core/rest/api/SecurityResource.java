/*
 * Exposes role listing, role principal assignments and role permissions over REST. Reads take
 * either a full unpaged path or a filtered, paged path that also writes a total-count header into
 * the injected HTTP response. Writes check EDIT_SECURITY, convert the incoming DTOs with
 * DtoReader, and store them through the role service or permission editor. Only after storing do
 * they publish a change event listing "role => values" summaries.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.core.api.InternalSecurityProxy;
import com.torrotro.deployit.core.api.dto.RolePermissions;
import com.torrotro.deployit.core.rest.api.support.PaginationSupport;
import com.torrotro.deployit.core.rest.secured.AbstractSecuredResource;
import com.torrotro.deployit.engine.api.dto.Ordering;
import com.torrotro.deployit.engine.api.dto.Paging;
import com.torrotro.deployit.engine.api.security.RolePrincipals;
import com.torrotro.deployit.engine.spi.event.RolePermissionsChangedEvent;
import com.torrotro.deployit.engine.spi.event.RolePrincipalsChangedEvent;
import com.torrotro.deployit.engine.spi.exception.DeployitException;
import com.torrotro.deployit.engine.spi.exception.HttpResponseCodeResult;
import com.torrotro.deployit.event.EventBusHolder;
import com.torrotro.deployit.security.PermissionEditor;
import com.torrotro.deployit.security.Role;
import com.torrotro.deployit.security.RoleService;
import com.torrotro.deployit.security.permission.PlatformPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class SecurityResource extends AbstractSecuredResource implements InternalSecurityProxy {

    /**
     * Injected per request; the paged read paths write their total-count header to it.
     */
    @Context
    private HttpResponse response;

    @Autowired
    private RoleService roleService;

    @Autowired
    private PermissionEditor permissionEditor;

    private DtoWriter dtoWriter = new DtoWriter();
    private DtoReader dtoReader = new DtoReader();

    public Boolean exists(String roleName) {
        return roleService.roleExists(roleName);
    }

    /**
     * The unpaged path is taken only when there is no pattern, no ordering, and paging is absent
     * or asks for -1 results per page. Any other combination goes to the filtered query and adds
     * the total-count header.
     */
    public List<com.torrotro.deployit.engine.api.security.Role> list(String id, String rolePattern, Paging paging, Ordering order) {
        if (rolePattern == null && (paging == null || paging.resultsPerPage() == -1) && order == null) {
            return dtoWriter.writeRoles(roleService.getRoles(id));
        }
        else {
            PaginationSupport.addTotalCountHeader(roleService.countRoles(id, rolePattern), response);

            return dtoWriter.writeRoles(roleService.getRoles(id, rolePattern, paging, order));
        }
    }

    /**
     * Uses the same unpaged-versus-paged rule as list, with the count taken for the same id and
     * pattern as the query. includeInherited is passed straight to the permission editor on both
     * paths.
     */
    public List<RolePermissions> readRolePermissions(String id, String rolePattern, Paging paging, Ordering order, Boolean includeInherited) {
        checkPermissions(PlatformPermissions.EDIT_SECURITY, PlatformPermissions.VIEW_SECURITY);

        final Map<Role, Set<com.torrotro.deployit.security.permission.Permission>> rolePermissionMultimap;
        if (rolePattern == null && (paging == null || paging.resultsPerPage() == -1) && order == null) {
            rolePermissionMultimap = permissionEditor.readPermissions(id, includeInherited);
        }
        else {
            rolePermissionMultimap = permissionEditor.readPermissions(id, rolePattern, paging, order, includeInherited);
            PaginationSupport.addTotalCountHeader(roleService.countRoles(id, rolePattern), response);
        }
        return dtoWriter.writeRolePermissions(rolePermissionMultimap);
    }

    /**
     * Loads all existing roles first so DtoReader can complete roles given only by id or name. An
     * unknown role there throws before anything is edited, and the event fires only after
     * editPermissions returns.
     */
    public void writeRolePermissions(String id, List<RolePermissions> permissions) {
        checkPermission(PlatformPermissions.EDIT_SECURITY);
        List<Role> roles = roleService.getRoles();
        Map<Role, Set<com.torrotro.deployit.security.permission.Permission>> multimap = dtoReader.readRolePermissions(permissions, roles);
        permissionEditor.editPermissions(id, multimap);
        fireRolePermissionsChangedEvent(id, permissions);
    }

    private static void fireRolePermissionsChangedEvent(String id, List<RolePermissions> permissions) {
        // The summary uses the role name as sent in the DTO, not the name of the role resolved by
        // DtoReader.
        List<String> changedPermissions = permissions.stream().map(p -> p.getRole().getName() + " => " + p.getPermissions()).collect(Collectors.toList());
        EventBusHolder.publish(new RolePermissionsChangedEvent(id, changedPermissions));
    }

    public List<RolePrincipals> readRolePrincipals(String rolePattern, Paging paging, Ordering order) {
        checkPermissions(PlatformPermissions.EDIT_SECURITY, PlatformPermissions.VIEW_SECURITY);

        final List<Role> roles;
        if (rolePattern == null && (paging == null || paging.resultsPerPage() == -1) && order == null) {
            roles = roleService.readRoleAssignments();
        }
        else {
            roles = roleService.readRoleAssignments(rolePattern, paging, order);
            PaginationSupport.addTotalCountHeader(roleService.countRoles(-1, rolePattern), response);
        }

        logger.debug("com.torrotro.deployit.security.RoleService delivered roles: {}", roles);
        final List<RolePrincipals> assignments = dtoWriter.writeRoleAssignments(roles);
        logger.debug("Going to return the following roles: {}", assignments);
        return assignments;
    }

    /**
     * Entries are grouped by role name so each name reaches the role service once. For example,
     * two entries for "deployer" with principals a and b become one entry holding both, and the
     * first entry's role is the one kept. A null or blank name aborts the whole write before
     * anything is stored.
     */
    public void writeRolePrincipals(List<RolePrincipals> rolePrincipals) {
        checkPermission(PlatformPermissions.EDIT_SECURITY);
        logger.debug("Got the following roles: {}", rolePrincipals);
        Map<String, RolePrincipals> indexed = new HashMap<>();
        for (RolePrincipals rp : rolePrincipals) {
            final String roleName = rp.getRole().getName();
            if (roleName == null || roleName.trim().isEmpty()) {
                throw new IllegalArgumentException("Role name cannot be empty");
            }
            if (!indexed.containsKey(roleName)) {
                indexed.put(roleName, rp);
            } else {
                indexed.get(roleName).addPrincipals(rp.getPrincipals());
            }
        }
        // Grouping goes through a HashMap, so the roles passed on do not follow the request order.
        final List<Role> roles = dtoReader.readRoleAssignments(new ArrayList<>(indexed.values()));
        logger.debug("Going to write the following role assignments: {}", roles);

        roleService.writeRoleAssignments(roles);
        // The event is built from the request list, one summary per request entry, so a repeated
        // role name yields several summaries.
        fireRolePrincipalsChangedEvent(rolePrincipals);
    }

    private static void fireRolePrincipalsChangedEvent(List<RolePrincipals> rolePrincipals) {
        EventBusHolder.publish(
                new RolePrincipalsChangedEvent(
                        rolePrincipals.stream().map(rp ->
                                rp.getRole().getName() + " => " + rp.getPrincipals()
                        ).collect(Collectors.toList())
                )
        );
    }

    /**
     * The annotation maps this exception to HTTP status 400, and the message inserts the
     * permission name.
     */
    @HttpResponseCodeResult(statusCode = 400)
    public static class UnknownPermissionException extends DeployitException {

        public UnknownPermissionException(String permission) {
            super("Permission %s does not exist.", permission);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(SecurityResource.class);

    /**
     * Replaces the autowired role service, letting a caller supply its own instance.
     */
    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }
}
