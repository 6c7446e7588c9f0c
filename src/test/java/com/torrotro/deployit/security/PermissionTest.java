/*
 * Checks which ids a permission applies to, depending on its level and on whether it is rooted at
 * APPLICATIONS, and the messages PermissionDeniedException builds. Each check defines its
 * permissions and unregisters them at the end.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.security.permission.Permission;
import com.torrotro.deployit.security.permission.PermissionHandler.Level;
import org.junit.Test;

import static com.torrotro.deployit.plugin.api.udm.Metadata.ConfigurationItemRoot.APPLICATIONS;
import static com.torrotro.deployit.security.PermissionDeniedException.*;
import static com.torrotro.deployit.security.permission.Permission.*;
import static com.torrotro.deployit.security.permission.PermissionHandler.Level.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class PermissionTest {

    /**
     * Returns one digit per id, in the order "", "global", null, "Applications/a",
     * "Environments/e"; when check is false, the two-argument isApplicableTo is used with false.
     */
    static String on(Level level, boolean rooted, boolean check) {
        Permission p = definePermission("t1#p", level, rooted ? APPLICATIONS : null);
        String s = "";
        for (String id : new String[]{"", "global", null, "Applications/a", "Environments/e"})
            s += (check ? p.isApplicableTo(id) : p.isApplicableTo(id, false)) ? 1 : 0;
        unregisterPermission(p);
        return s;
    }

    @Test
    public void applicability() {
        // E.g. GLOBAL gives 11100, applying to the empty id, "global" and null; rooted CI gives
        // 00010, only Applications/a, but 00011 with check false; rooted BOTH gives 11110.
        assertEquals("11100 00011 00010 00011 11111 11110", String.join(" ", on(GLOBAL, true, true), on(CI, false, true),
                on(CI, true, true), on(CI, true, false), on(BOTH, false, true), on(BOTH, true, true)));
    }

    @Test
    public void deniedMessages() {
        Permission a = definePermission("t1#a", GLOBAL), b = definePermission("t1#b", CI, APPLICATIONS);
        String no = "You do not have ", x = "Applications/x";
        assertEquals(no + "t1#a permission", forPermission(a, (String) null).getMessage());
        assertEquals(no + "t1#a permission on " + x, forPermission(a, x).getMessage());
        assertEquals(no + "t1#a permission on [x, y]", forPermission(a, asList("x", "y")).getMessage());
        // A rooted permission is listed as its name plus " on APPLICATIONS".
        assertEquals(no + "any of the t1#a, t1#b on APPLICATIONS permissions on " + x, forPermissions(asList(a, b), x).getMessage());
        assertEquals(no + "any of the t1#a permissions", forPermissions(asList(a), null).getMessage());
        assertEquals(no + "read privilege on " + x, forNodeAndPrivilege(x, "read").getMessage());
        unregisterPermission(a);
        unregisterPermission(b);
    }
}
