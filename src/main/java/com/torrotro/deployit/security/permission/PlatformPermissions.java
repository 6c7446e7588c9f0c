/*
 * Declares the platform's built-in permissions, each registered in Permission's static registry
 * when this class is initialized. Calling the empty init method forces that initialization, after
 * which the permissions can be found by name.
 */
package com.torrotro.deployit.security.permission;

import com.torrotro.deployit.security.permission.PermissionHandler.Level;

import static com.torrotro.deployit.security.permission.Permission.definePermission;

/**
 * List platform permissions
 */
public class PlatformPermissions {

    public static final Permission ADMIN = definePermission("admin", Level.GLOBAL);
    public static final Permission LOGIN = definePermission("login", Level.GLOBAL);
    public static final Permission EDIT_SECURITY = definePermission("security#edit", Level.GLOBAL);
    public static final Permission VIEW_SECURITY = definePermission("security#view", Level.GLOBAL);
    /**
     * The only constant here registered as implying read, so it appears in
     * Permission.getReadPermissions. Being at CI level, it never applies to the empty or "global"
     * item id.
     */
    public static final Permission READ = definePermission("read", Level.CI, new ReadPermissionHandler(), true);
    public static final Permission EDIT_REPO = definePermission("repo#edit", Level.CI);
    public static final Permission REPORT_VIEW = definePermission("report#view", Level.GLOBAL);



    public static void init() {
    }
}
