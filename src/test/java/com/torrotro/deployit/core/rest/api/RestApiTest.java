/*
 * Starts one TestServer in a temporary folder for the whole class and drives its REST API over
 * HTTP with XML bodies. It covers server info and maintenance state, type metadata, role
 * principals, permissions, role paging and view-as. All tests share the server, so roles and
 * permissions that one test writes stay stored for the tests that run after it.
 */
package com.torrotro.deployit.core.rest.api;

import static org.junit.Assert.*;

import com.torrotro.deployit.TestServer;
import com.torrotro.deployit.security.Role;
import com.torrotro.deployit.security.RoleService;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.springframework.security.authentication.TestingAuthenticationToken;

public class RestApiTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static TestServer s;

    @BeforeClass public static void start() throws Exception { s = new TestServer(tmp.newFolder(), false).start(); }
    @AfterClass public static void stop() { s.stop(); }

    /**
     * Returns only the status code, so a test can assert that a call was refused without the 2xx
     * check in ok failing it.
     */
    static int code(String m, String p, String u, String b) throws Exception { return s.call(m, p, u, b).statusCode(); }
    /**
     * Fails unless the status is 2xx, using the body as the failure message. It then removes
     * whitespace between tags so assertions can match compact XML, e.g. "<a>\n  <b/>" becomes
     * "<a><b/>".
     */
    static String ok(String m, String p, String u, String b) throws Exception {
        HttpResponse<String> r = s.call(m, p, u, b);
        assertEquals(r.body(), 2, r.statusCode() / 100);
        return r.body().replaceAll(">\\s+<", "><");
    }
    static String admin(String m, String p, String b) throws Exception { return ok(m, p, "admin", b); }
    /**
     * Builds one role entry, e.g. role("rolePrincipals", "principals", "devs", "a") gives
     * <rolePrincipals><role
     * name="devs"/><principals><string>a</string></principals></rolePrincipals>.
     */
    static String role(String tag, String list, String name, String... v) {
        return "<" + tag + "><role name=\"" + name + "\"/><" + list + ">" + Arrays.stream(v).map(x -> "<string>" + x + "</string>")
                .collect(Collectors.joining()) + "</" + list + "></" + tag + ">";
    }
    static String principals(String... roles) { return "<list>" + String.join("", roles) + "</list>"; }
    static String rp(String name, String... v) { return role("rolePrincipals", "principals", name, v); }
    /**
     * Unlike principals, perm wraps exactly one rolePermissions entry in the list body.
     */
    static String perm(String name, String... v) { return "<list>" + role("rolePermissions", "permissions", name, v) + "</list>"; }

    @Test public void server() throws Exception {
        // The version must begin with a digit, and the server name must be deployit.
        assertTrue(admin("GET", "server/info", null).matches(".*<server-info><version>\\d[^<]*</version>.*<name>deployit</name>.*"));
        admin("POST", "server/maintenance/start", null);
        assertTrue(admin("GET", "server/state", null).contains(">MAINTENANCE<"));
        admin("POST", "server/maintenance/stop", null);
        assertTrue(admin("GET", "server/state", null).contains(">RUNNING<"));
        // A license reload is expected not to succeed, and neither is view-as with both a user and
        // a role (checked at the end of this test).
        assertNotEquals(2, code("POST", "server/license/reload", "admin", null) / 100);
        HttpResponse<String> logo = s.call("GET", "server/logo/xl-deploy", "admin", null);
        assertEquals("image/svg+xml", logo.headers().firstValue("content-type").get());
        assertTrue(logo.body().contains("<svg"));
        assertEquals(404, code("GET", "server/logo/xl-other", "admin", null));
        assertNotEquals(2, code("POST", "server/view-as?user=deployer&role=r", "admin", null) / 100);
    }

    @Test public void metadata() throws Exception {
        String f = admin("GET", "metadata/type/file.File", null);
        // file.File's descriptor must list fileUri before checksum among its property descriptors.
        assertTrue(f, f.matches("<descriptor type=\"file.File\".*<property-descriptor name=\"fileUri\".*<property-descriptor name=\"checksum\".*"));
        assertTrue(admin("GET", "metadata/type/udm.Application", null).startsWith("<descriptor type=\"udm.Application\""));
    }

    @Test public void security() throws Exception {
        // Two entries are sent for "devs"; the GET below shows a single devs entry holding
        // principals a and b in that order.
        admin("PUT", "security/roles/principals", principals(rp("devs", "a"), rp("devs", "b"), rp("ops2", "c")));
        // The request holds a blank role name and is refused, and the role "new" from the same
        // request is not stored either.
        assertNotEquals(2, code("PUT", "security/roles/principals", "admin", principals(rp("new", "z"), rp(" ", "y"))) / 100);
        String all = admin("GET", "security/roles/principals", null);
        assertTrue(all, all.contains("name=\"devs\"/><principals><string>a</string><string>b</string></principals>") && !all.contains("new"));
        // "bogus" names no permission, so only "read" is stored for devs on Applications/x/y.
        admin("PUT", "security/permissions/Applications/x/y", perm("devs", "read", "bogus"));
        admin("PUT", "security/permissions/global", perm("ops2", "security#view"));
        assertTrue(admin("GET", "security/permissions/Applications/x/y", null).contains("name=\"devs\"/><permissions><string>read</string></permissions>"));
        String global = admin("GET", "security/permissions/global", null);
        // The global permissions hold the ops2 entry but not the "read" grant made on
        // Applications/x/y.
        assertTrue(global, global.contains("name=\"ops2\"/><permissions><string>security#view</string></permissions>") && !global.contains("read"));
        // rolePattern filters roles by name, and the X-Total-Count header reports the number of
        // matches, here 1.
        HttpResponse<String> paged = s.call("GET", "security/roles?rolePattern=dev", "admin", null);
        assertEquals("1", paged.headers().firstValue("X-Total-Count").get());
        assertTrue(paged.body().contains("devs") && !paged.body().contains("ops2"));
        assertEquals("<boolean>true</boolean>", admin("GET", "security/role/devs/exists", null));
        assertEquals("<boolean>false</boolean>", admin("GET", "security/role/new/exists", null));
    }

    /**
     * The user deployer is refused both writing and reading role principals until the role
     * viewers, whose principal is deployers, is granted global security#view.
     */
    @Test public void deployerNeedsSecurityView() throws Exception {
        admin("PUT", "security/roles/principals", principals(rp("viewers", "deployers")));
        assertEquals(403, code("PUT", "security/roles/principals", "deployer", principals(rp("mine", "deployer"))));
        assertEquals(403, code("GET", "security/roles/principals", "deployer", null));
        admin("PUT", "security/permissions/global", perm("viewers", "security#view"));
        assertTrue(ok("GET", "security/roles/principals", "deployer", null).contains("name=\"viewers\""));
    }

    @Test public void viewAsAndRolesWithoutLists() throws Exception {
        // Entries with no principals list and no permissions list are accepted; role "none" reads
        // back with an empty principals element.
        admin("PUT", "security/roles/principals", principals(rp("viewers", "deployers"), "<rolePrincipals><role name=\"none\"/></rolePrincipals>"));
        admin("PUT", "security/permissions/global", "<list>" + role("rolePermissions", "permissions", "viewers", "security#view")
                + "<rolePermissions><role name=\"none\"/></rolePermissions></list>");
        assertTrue(admin("GET", "security/roles/principals", null).contains("name=\"none\"/><principals/>"));
        // View-as is set with only a role; after that, RoleService resolves admin's first role as
        // "none".
        admin("POST", "server/view-as?role=none", null);
        try {
            assertEquals(200, code("GET", "security/roles/principals", "deployer", null));
            List<Role> viewed = s.context.getBean(RoleService.class).getRolesFor(new TestingAuthenticationToken("admin", ""));
            assertEquals("none", viewed.get(0).getName());
        } finally {
            // Runs even when an assertion fails, calling view-as with no parameters so the role
            // override set above does not outlast this test on the shared server.
            admin("POST", "server/view-as", null);
        }
    }
}
