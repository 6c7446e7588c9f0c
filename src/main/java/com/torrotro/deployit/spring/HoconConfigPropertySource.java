/*
 * Exposes a Typesafe Config tree as a Spring property source, looking properties up by config
 * path.
 */
package com.torrotro.deployit.spring;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;

import org.springframework.core.env.PropertySource;

public class HoconConfigPropertySource extends PropertySource<Config> {
    public HoconConfigPropertySource(String name, Config source) {
        super(name, source);
    }

    @Override
    public Object getProperty(String path) {
        try {
            // A missing path gives null, so Spring moves on to its other property sources; a found
            // value is returned through getAnyRef.
            return source.hasPath(path) ? source.getAnyRef(path) : null;
        } catch (ConfigException.BadPath e) {
            // paths that Config cannot parse are treated as absent
            return null;
        }
    }
}
