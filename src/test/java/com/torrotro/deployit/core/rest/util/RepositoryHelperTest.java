/*
 * Starts a TestServer and exercises its RepositoryHelper bean through createOrUpdateAndReloadCis.
 * Each test acts as admin by default and switches to a deployer where permissions matter. The
 * tests cover saving CIs with references and getting them reloaded, skipping a file whose URI
 * changed, refusing a type change, a checksum change and a duplicate name, and a permission error
 * that names the referenced CI. They also check that the published UpdateCisCommand carries the
 * caller's name and roles.
 */
package com.torrotro.deployit.core.rest.util;

import static org.junit.Assert.*;

import com.torrotro.deployit.TestServer;
import com.torrotro.deployit.checks.Checks.IncorrectArgumentException;
import com.torrotro.deployit.engine.spi.command.UpdateCisCommand;
import com.torrotro.deployit.plugin.api.udm.*;
import com.torrotro.deployit.plugin.file.*;
import com.torrotro.deployit.repository.RepositoryService;
import com.torrotro.deployit.security.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.*;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class RepositoryHelperTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static TestServer s;
    static RepositoryHelper h;

    @BeforeClass public static void start() throws Exception {
        s = new TestServer(tmp.newFolder(), false).start();
        h = s.context.getBean(RepositoryHelper.class);
    }
    @AfterClass public static void stop() { s.stop(); }
    /**
     * Every test starts authenticated as admin with the ROLE_ADMIN authority, and the context is
     * cleared after each test.
     */
    @Before public void admin() { as("admin", "ROLE_ADMIN"); }
    @After public void clear() { SecurityContextHolder.clearContext(); }

    static void as(String user, String group) {
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, List.of(new SimpleGrantedAuthority(group))));
    }
    /**
     * ci sets the id and returns the same object, so the helpers below can nest calls.
     */
    static <T extends ConfigurationItem> T ci(T c, String id) { c.setId(id); return c; }
    static File file(File f, String id, String uri, String sum) { ci(f, id).setFileUri(uri); f.setChecksum(sum); return f; }
    static DerivedFile derived(String id, File source) { DerivedFile d = ci(new DerivedFile(), id); d.setSourceArtifact(source); return d; }
    /**
     * Passes Optional.empty() as the second argument and returns the CIs reloaded after the save.
     */
    static List<ConfigurationItem> save(ConfigurationItem... cis) { return h.createOrUpdateAndReloadCis(List.of(cis), Optional.empty()); }
    /**
     * Asserts that saving the CI throws the given type, and returns the exception's message for
     * further checks.
     */
    static String refused(Class<? extends Throwable> e, ConfigurationItem c) { return assertThrows(e, () -> save(c)).getMessage(); }

    @Test public void storesUpdatesAndSkipsChangedFileUri() {
        DerivedFile d = derived("Applications/rt/d", file(new File(), "Applications/rt/f", "u1", "c1"));
        // The application, the file and the derived file that refers to it are saved in one call;
        // the third result's source artifact is reloaded with fileUri u1.
        List<ConfigurationItem> r = save(ci(new Application(), "Applications/rt"), d.getSourceArtifact(), d);
        assertEquals(3, r.size());
        assertEquals("u1", ((DerivedFile) r.get(2)).getSourceArtifact().getFileUri());
        d.setPlaceholders(new HashMap<>(Map.of("k", "v")));
        assertEquals(Map.of("k", "v"), ((DerivedFile) save(d).get(0)).getPlaceholders());
        // Saving the file again with uri u2 and the same checksum returns an empty list, and the
        // stored file keeps uri u1.
        assertTrue(save(file(new File(), "Applications/rt/f", "u2", "c1")).isEmpty());
        assertEquals("u1", ((File) s.context.getBean(RepositoryService.class).read("Applications/rt/f", 0)).getFileUri());
    }

    @Test public void refusesForbiddenChanges() {
        save(file(new File(), "Applications/rf/f", "u", "c"));
        // An Application at the id of an existing File is refused as a change that "cannot be
        // changed". A Folder with the same uri and checksum is accepted and reloads as a Folder,
        // but changing the checksum to "x" is refused with a message naming [checksum].
        assertTrue(refused(IncorrectArgumentException.class, ci(new Application(), "Applications/rf/f")).contains("cannot be changed"));
        assertEquals(Folder.class, save(file(new Folder(), "Applications/rf/f", "u", "c")).get(0).getClass());
        assertTrue(refused(IncorrectArgumentException.class, file(new Folder(), "Applications/rf/f", "u", "x")).contains("[checksum]"));
        save(ci(new Application(), "Applications/a/dup"));
        // The name "dup" is already used under Applications/a, so an Application of that name
        // under Applications/b is refused with a message naming the existing id.
        assertTrue(refused(IncorrectArgumentException.class, ci(new Application(), "Applications/b/dup")).contains("Applications/a/dup"));
        as("deployer", "deployers");
        // As deployer, saving a derived file whose source is Applications/rf/f is denied, and the
        // message names that source id.
        String m = refused(PermissionDeniedException.class, derived("Applications/rf/d", file(new File(), "Applications/rf/f", null, null)));
        assertTrue(m, m.contains("Applications/rf/f"));
    }

    @Test public void commandCarriesCallerNameAndRoles() {
        // The role builders is given principal deployers, which the caller below holds as its
        // authority.
        s.context.getBean(RoleService.class).writeRoleAssignments(List.of(new Role(null, "builders", List.of("deployers"))));
        List<UpdateCisCommand> seen = new ArrayList<>();
        // Collects every UpdateCisCommand that is published as the payload of an application
        // event.
        s.context.addApplicationListener((ApplicationListener<ApplicationEvent>) e -> {
            if (e instanceof PayloadApplicationEvent && ((PayloadApplicationEvent<?>) e).getPayload() instanceof UpdateCisCommand) {
                seen.add((UpdateCisCommand) ((PayloadApplicationEvent<?>) e).getPayload());
            }
        });
        as("deployer", "deployers");
        save(ci(new Application(), "Applications/cmd"));
        assertEquals("deployer", seen.get(0).getUsername());
        // The roles in the command are role names resolved from the caller's group, not the group
        // itself.
        assertEquals(List.of("builders"), seen.get(0).getRoles());
    }
}
