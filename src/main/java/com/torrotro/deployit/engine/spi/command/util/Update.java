package com.torrotro.deployit.engine.spi.command.util;

import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;

/**
 * A configuration item as it was (null when new) and as it is to be.
 */
public class Update {

    private final ConfigurationItem previousCi;
    private final ConfigurationItem newCi;

    public Update(ConfigurationItem previousCi, ConfigurationItem newCi) {
        this.previousCi = previousCi;
        this.newCi = newCi;
    }

    public ConfigurationItem getPreviousCi() {
        return previousCi;
    }

    public ConfigurationItem getNewCi() {
        return newCi;
    }
}
