/*
 * Starts TestServer instances on temporary home folders to check repository initialization and the
 * upgrades of the testplugin component, reading results from the component_versions table of their
 * H2 repository. Init and the Up subclasses append to the static RUNS list, and Up keeps its
 * injected context in the static ctx. Both are reset before each test and again by at(). Console
 * answers are fed through System.in, which run() swaps only for the length of a start.
 */
package com.torrotro.deployit.upgrade;

import com.torrotro.deployit.TestServer;
import com.torrotro.deployit.booter.local.PluginVersions;
import com.torrotro.deployit.server.api.upgrade.RepositoryInitialization;
import com.torrotro.deployit.server.api.upgrade.Upgrade;
import com.torrotro.deployit.server.api.upgrade.Version;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static org.junit.Assert.*;

public class UpgradeTest {
    /**
     * Order in which the steps ran, for example [init] on a fresh home or [1.0.5, 1.1.0] after an
     * accepted upgrade.
     */
    static final List<String> RUNS = new ArrayList<>();
    static ConfigurableApplicationContext ctx;

    public static class Init extends RepositoryInitialization {
        public String getComponent() { return "testplugin"; }
        public void doInitialize() { RUNS.add("init"); }
    }

    abstract static class Up extends Upgrade {
        private final String v;
        Up(String v) { this.v = v; }
        @Autowired void context(ConfigurableApplicationContext c) { ctx = c; }
        public Version upgradeVersion() { return Version.valueOf("testplugin", v); }
        public void doUpgrade() { RUNS.add(v); }
    }

    /**
     * Up110 is declared before Up105, yet the tests expect 1.0.5 to run first, so the order
     * follows the versions and not the declarations.
     */
    public static class Up110 extends Up { public Up110() { super("1.1.0"); } }
    public static class Up105 extends Up { public Up105() { super("1.0.5"); } }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<TestServer> servers = new ArrayList<>();

    @Before public void clear() { RUNS.clear(); }

    @After public void stop() { servers.forEach(TestServer::stop); }

    // input "" answers no if a question is asked
    private TestServer run(File home, boolean force, String input) throws Exception {
        // The original System.in is restored in finally, so a start that throws, such as a
        // rejected upgrade, does not leave the fake input behind. The server is listed before
        // start so that @After still stops it.
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        TestServer s = new TestServer(home, force);
        servers.add(s);
        try {
            return s.start();
        } finally {
            System.setIn(in);
        }
    }

    private JdbcTemplate db(File home) {
        return new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:file:" + new File(home, "repository/repository").getAbsolutePath(), "sa", ""));
    }

    private String version(File home, String component) {
        return db(home).queryForObject("SELECT version FROM component_versions WHERE component = ?", String.class, component);
    }

    /**
     * Gives a home whose stored testplugin version is the given one. A first start initializes the
     * repository, SQL then overwrites the row, and RUNS and ctx are cleared so the setup start
     * does not count.
     */
    private File at(String version) throws Exception {
        File home = tmp.newFolder();
        run(home, false, "").stop();
        db(home).update("UPDATE component_versions SET version = ? WHERE component = 'testplugin'", version);
        RUNS.clear();
        ctx = null;
        return home;
    }

    @Test public void initializesFreshRepositoryThenUpgradesInOrderAfterYes() throws Exception {
        File home = tmp.newFolder();
        TestServer s = run(home, false, "");
        assertEquals(List.of("init"), RUNS);
        assertEquals("1.1.0", version(home, "testplugin"));
        assertEquals("1.0.0", version(home, "deployit"));
        // Sets the stored version back to 1.0.0 through the running server's version service, so
        // the restart answered with yes has both upgrades pending.
        s.context.getBean(com.torrotro.xlplatform.upgrade.RepositoryVersionService.class).storeVersionOfComponent(Version.valueOf("testplugin", "1.0.0"));
        s.stop();
        RUNS.clear();
        run(home, false, "yes\n");
        assertEquals(List.of("1.0.5", "1.1.0"), RUNS);
        assertEquals("1.1.0", version(home, "testplugin"));
    }

    @Test public void rejectedUpgradeKeepsVersionAndClosesContext() throws Exception {
        File home = at("1.0.0");
        try {
            run(home, false, "no\n");
            fail();
        } catch (UpgradeRejectedException expected) {
        }
        assertEquals(List.of(), RUNS);
        assertEquals("1.0.0", version(home, "testplugin"));
        assertFalse(ctx.isActive());
    }

    @Test public void forcedUpgradeAsksNothing() throws Exception {
        run(at("1.0.0"), true, "");
        assertEquals(List.of("1.0.5", "1.1.0"), RUNS);
    }

    @Test public void invalidStoredVersionIsSkipped() throws Exception {
        File home = at("x.y");
        run(home, false, "");
        assertEquals(List.of(), RUNS);
        assertEquals("x.y", version(home, "testplugin"));
    }

    @SuppressWarnings("unchecked")
    @Test public void autoUpgradeTakesDeployitFirstAmongManyPlugins() throws Exception {
        // Reaches the private static VERSIONS map, which must be mutable. It is copied into saved
        // first so the finally block can put the original entries back.
        Field field = PluginVersions.class.getDeclaredField("VERSIONS");
        field.setAccessible(true);
        Map<String, String> versions = (Map<String, String>) field.get(null);
        Map<String, String> saved = new LinkedHashMap<>(versions);
        String deployit = versions.remove("deployit");
        // deployit is removed and put back after 40 other plugins, so in an insertion-ordered map
        // it comes last. The assertion still expects it to be upgraded first.
        for (int i = 0; i < 40; i++) versions.put("plugin" + i, "1.0.0");
        versions.put("deployit", deployit);
        List<String> order = new ArrayList<>();
        try {
            // The anonymous Upgrader finds no upgrades and only records each component it would
            // upgrade, so the test checks just the order in which autoUpgrade visits them.
            new Upgrader(null, true, null) {
                public Map<String, List<Upgrade>> findUpgrades() { return Map.of(); }
                void upgradeComponent(String component) { order.add(component); }
            }.autoUpgrade();
        } finally {
            versions.clear();
            versions.putAll(saved);
        }
        assertEquals("deployit", order.get(0));
    }
}
