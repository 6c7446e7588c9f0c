package com.torrotro.deployit.security.permission;

import com.torrotro.deployit.plugin.api.udm.Metadata;
import com.torrotro.deployit.security.permission.PermissionHandler.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Identify a permission, it is defined by a name.
 * It has a scope defined by @{@link Level}:
 * <ul>
 *     <li>GLOBAL: permission is applicable globally</li>
 *     <li>Ci: permission is contextual to a given configuration item and may have
 *     a given root, in which case it is only applicable on ids starting with that root.
 *     </li>
 *     <li>Both: permission may be applicable globally or locally to a given root.</li>
 * </ul>
 *
 */
public class Permission {

    /**
     * Keyed by name and kept in definition order for getAll. Defining a name again replaces the
     * earlier entry.
     */
    private static final Map<String, Permission> REGISTERED_PERMISSIONS = new LinkedHashMap<>();

    /**
     * Permissions registered as implying read permission.
     */
    private static final List<Permission> IMPLICIT_READ_PERMISSIONS = new ArrayList<>();

    /**
     * This id is treated the same as an empty or null id, meaning the global scope.
     */
    private static final String GLOBAL_SECURITY_ALIAS = "global";

    private final String permissionName;
    private final Level level;
    private final PermissionHandler permissionHandler;
    private final Metadata.ConfigurationItemRoot root;

    private Permission(String permissionName, Level level, PermissionHandler permissionHandler, Metadata.ConfigurationItemRoot root) {
        this.permissionName = permissionName;
        this.level = level;
        this.root = root;
        // With no handler given, a default one is built around this permission. The other fields
        // are already set when `this` is handed to it.
        if (permissionHandler !=null) {
            this.permissionHandler = permissionHandler;
        } else {
            this.permissionHandler = new PermissionHandler(this);
        }
    }

    public static Permission definePermission(String name, Level level) {
        Permission permission = new Permission(name, level, null, null);
        registerPermission(permission, false);
        return permission;
    }

    public static Permission definePermission(String name, Level level, PermissionHandler handler, boolean implicitRead) {
        Permission permission = new Permission(name, level, handler, null);
        registerPermission(permission, implicitRead);
        return permission;
    }

    public static Permission definePermission(String name, Level level, Metadata.ConfigurationItemRoot root) {
        return definePermission(name, level, root, false);
    }

    public static Permission definePermission(String name, Level level, Metadata.ConfigurationItemRoot root, boolean implicitRead) {
        Permission permission = new Permission(name, level, null, root);
        registerPermission(permission, implicitRead);
        return permission;
    }

    private static void registerPermission(Permission permission, boolean implicitRead) {
        // A repeated name overwrites the map entry, but the implicit-read list then holds both
        // objects.
        REGISTERED_PERMISSIONS.put(permission.getPermissionName(), permission);
        if (implicitRead) {
            IMPLICIT_READ_PERMISSIONS.add(permission);
        }
    }

    public static void unregisterPermission(Permission permission) {
        REGISTERED_PERMISSIONS.remove(permission.getPermissionName());
        // List removal matches by name, through equals, and removes only the first match.
        IMPLICIT_READ_PERMISSIONS.remove(permission);
    }

    public static Permission find(String permissionName) {
        return REGISTERED_PERMISSIONS.get(permissionName);
    }

    public static Collection<Permission> getAll() {
        // Live view of the registry: it reflects later registrations and removals.
        return REGISTERED_PERMISSIONS.values();
    }

    public static List<Permission> getReadPermissions() {
        // Read-only, but still a view, so later registrations show through.
        return Collections.unmodifiableList(IMPLICIT_READ_PERMISSIONS);
    }

    public PermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public Level getLevel() {
        return level;
    }

    public Metadata.ConfigurationItemRoot getRoot() {
        return root;
    }

    public boolean isApplicableTo(String id) {
        return isApplicableTo(id, true);
    }

    /**
     * @param id                        the id of CI to check against
     * @param checkRootForNonGlobalPerm using this param, you can deactivate the check on root for permissions when on CI.
     * @return a boolean indicating if the permission is applicable to the given config item id
     */
    public boolean isApplicableTo(String id, boolean checkRootForNonGlobalPerm) {
        // A null id is treated as global.
        id = id != null ? id : "";
        boolean idIsGlobal = id.isEmpty() || id.equals(GLOBAL_SECURITY_ALIAS);

        // Examples: GLOBAL on "" or "global" is true. GLOBAL on a CI id falls to the final false.
        // CI on "" is false. BOTH fits either.
        if (level == Level.GLOBAL && idIsGlobal) {
            return true;
        } else if (level == Level.BOTH && idIsGlobal) {
            return true;
        } else if (level == Level.CI && idIsGlobal) {
            return false;
        } else if ((level == Level.BOTH || level == Level.CI)) {
            // No root means a CI-level permission applies to any non-global id.
            if (root == null) {
                return true;
            }
            // Plain prefix match with no separator check. With root node "R", both "R/app" and
            // "Rx" match.
            return !checkRootForNonGlobalPerm || id.startsWith(root.getRootNodeName());
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Permission) {
            // Equality and hash use the name only, in line with the registry key; level, root and
            // handler are ignored.
            return permissionName.equals(((Permission) other).permissionName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return permissionName.hashCode();
    }

    @Override
    public String toString() {
        // Renders as "read", or as "repo#edit on <root>" when a root is set on a non-global
        // permission.
        if (level == Level.GLOBAL || root == null) {
            return permissionName;
        }
        return permissionName + " on " + root;
    }
}
