package com.torrotro.deployit.engine.api.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property values to search configuration items by, keyed by property name.
 */
public class ConfigurationItemProperties {

    private final Map<String, String> properties = new LinkedHashMap<>();

    public Map<String, String> properties() {
        return properties;
    }
}
