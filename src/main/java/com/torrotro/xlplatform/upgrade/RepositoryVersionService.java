/*
 * Keeps one version string per component in the component_versions table. Reads return either a
 * raw map of all components or one parsed Version. Stores write the normalized "major.minor.micro"
 * text and add a row when the component has none.
 */
package com.torrotro.xlplatform.upgrade;

import com.torrotro.deployit.server.api.upgrade.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Component;

/**
 * Reads and stores the repository version of each component (table component_versions).
 */
@Component
public class RepositoryVersionService {

    private final JdbcTemplate jdbcTemplate;

    @Autowired
    public RepositoryVersionService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Raw strings, not parsed, so malformed values do not fail here; a repeated component keeps
     * whichever row is read last.
     */
    public Map<String, String> getAllComponentVersions() {
        Map<String, String> versions = new HashMap<>();
        jdbcTemplate.query("SELECT component, version FROM component_versions",
                (RowCallbackHandler) rs -> versions.put(rs.getString("component"), rs.getString("version")));
        return versions;
    }

    /**
     * Null when the component has no stored version; throws IllegalArgumentException when the stored value is malformed.
     */
    public Version readVersionOfComponent(String component) {
        // queryForList is used so that a missing row gives an empty list instead of an exception;
        // only the first row is used.
        List<String> versions = jdbcTemplate.queryForList("SELECT version FROM component_versions WHERE component = ?", String.class, component);
        return versions.isEmpty() ? null : Version.valueOf(component, versions.get(0));
    }

    public void storeVersionOfComponent(Version version) {
        // The update count decides the path. Example: storing a version for a component with no
        // row updates 0 rows, so the INSERT adds it; a second store then updates 1 row and skips
        // the insert.
        if (jdbcTemplate.update("UPDATE component_versions SET version = ? WHERE component = ?", version.getVersion(), version.getComponent()) == 0) {
            jdbcTemplate.update("INSERT INTO component_versions (component, version) VALUES (?, ?)", version.getComponent(), version.getVersion());
        }
    }
}
