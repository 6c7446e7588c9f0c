package com.torrotro.deployit.repository;

import com.thoughtworks.xstream.XStream;
import com.torrotro.deployit.engine.spi.command.UpdateCisCommand;
import com.torrotro.deployit.engine.spi.command.util.Update;
import com.torrotro.deployit.engine.spi.exception.DeployitException;
import com.torrotro.deployit.plugin.api.reflect.PropertyDescriptor;
import com.torrotro.deployit.plugin.api.reflect.PropertyKind;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The configuration items in the repository database, each stored as XML; changed by the UpdateCisCommands that are
 * published.
 */
@Component
public class RepositoryService {

    private static final Logger logger = LoggerFactory.getLogger(RepositoryService.class);

    private final JdbcTemplate jdbcTemplate;
    private final XStream xStream = new XStream();

    public RepositoryService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        xStream.allowTypesByWildcard(new String[]{"com.torrotro.**"});
        CiRepositoryUtils.repositoryService = this;
    }

    public boolean exists(String id) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM cis WHERE id = ?", Integer.class, id) > 0;
    }

    public ConfigurationItem read(String id, int depth) {
        return read(id, depth, null, false);
    }

    /**
     * Reads a configuration item; the items it links to are read again from the repository down to the given depth,
     * deeper ones are as they were stored. The repository keeps no files and no cache, so workDir and useCache do not
     * change what is read.
     */
    public ConfigurationItem read(String id, int depth, WorkDir workDir, boolean useCache) {
        List<String> data = jdbcTemplate.queryForList("SELECT data FROM cis WHERE id = ?", String.class, id);
        if (data.isEmpty()) {
            throw new DeployitException("Repository entity [%s] not found", id);
        }
        ConfigurationItem ci = (ConfigurationItem) xStream.fromXML(data.get(0));
        if (depth > 0) {
            for (PropertyDescriptor pd : ci.getType().getDescriptor().getPropertyDescriptors()) {
                Object value = pd.get(ci);
                if (value == null || pd.isAsContainment()) {
                    continue;
                }
                if (pd.getKind() == PropertyKind.CI) {
                    pd.set(ci, reread((ConfigurationItem) value, depth));
                } else if (pd.getKind() == PropertyKind.SET_OF_CI || pd.getKind() == PropertyKind.LIST_OF_CI) {
                    Stream<ConfigurationItem> linked = ((Collection<ConfigurationItem>) value).stream().map(c -> reread(c, depth));
                    pd.set(ci, pd.getKind() == PropertyKind.SET_OF_CI ? linked.collect(Collectors.toSet()) : linked.collect(Collectors.toList()));
                }
            }
        }
        return ci;
    }

    private ConfigurationItem reread(ConfigurationItem linked, int depth) {
        return exists(linked.getId()) ? read(linked.getId(), depth - 1) : linked;
    }

    /**
     * The items whose name, the last segment of the id, is the given one.
     */
    public List<ConfigurationItemData> findByName(String name) {
        return jdbcTemplate.query("SELECT id, type FROM cis WHERE name = ?",
                (rs, i) -> new ConfigurationItemData(rs.getString("id"), Type.valueOf(rs.getString("type"))), name);
    }

    @EventListener
    public void apply(UpdateCisCommand command) {
        for (Update update : command.getUpdates()) {
            ConfigurationItem ci = update.getNewCi();
            logger.debug("{} stores {}", command.getUsername(), ci);
            jdbcTemplate.update("MERGE INTO cis (id, type, name, data) KEY (id) VALUES (?, ?, ?, ?)",
                    ci.getId(), ci.getType().getName(), ci.getName(), xStream.toXML(ci));
        }
    }
}
