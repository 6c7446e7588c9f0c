// Stand-in for the type-system booter's plugin registry: plugins and versions read from plugin-version.properties.
package com.torrotro.deployit.booter.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PluginVersions {

    private static final Map<String, String> VERSIONS = load();

    public static Set<String> getRegisteredPlugins() {
        return Collections.unmodifiableSet(VERSIONS.keySet());
    }

    public static String getVersionFor(String plugin) {
        return VERSIONS.get(plugin);
    }

    private static Map<String, String> load() {
        Map<String, String> versions = new LinkedHashMap<>();
        try {
            Enumeration<URL> resources = PluginVersions.class.getClassLoader().getResources("plugin-version.properties");
            while (resources.hasMoreElements()) {
                Properties properties = new Properties();
                try (InputStream in = resources.nextElement().openStream()) {
                    properties.load(in);
                }
                versions.put(properties.getProperty("plugin"), properties.getProperty("version"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read plugin-version.properties", e);
        }
        return versions;
    }
}
