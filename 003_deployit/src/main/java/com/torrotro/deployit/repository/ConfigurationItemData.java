package com.torrotro.deployit.repository;

import com.torrotro.deployit.plugin.api.reflect.Type;

/**
 * The id and type of a configuration item, without its properties.
 */
public class ConfigurationItemData {

    private final String id;
    private final Type type;

    public ConfigurationItemData(String id, Type type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }
}
