package com.torrotro.deployit.repository;

import com.torrotro.deployit.engine.api.dto.ConfigurationItemId;
import com.torrotro.deployit.plugin.api.reflect.Type;

/**
 * The id and type of a configuration item in the repository, without its properties.
 */
public class ConfigurationItemData extends ConfigurationItemId {

    public ConfigurationItemData(String id, Type type) {
        super(id, type);
    }
}
