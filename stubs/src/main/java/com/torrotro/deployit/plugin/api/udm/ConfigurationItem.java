// Stand-in for the plugin API of the type system: a configuration item, identified by a path-like id.
package com.torrotro.deployit.plugin.api.udm;

import com.torrotro.deployit.plugin.api.reflect.Type;

import java.io.Serializable;

public interface ConfigurationItem extends Serializable {

    String getId();

    void setId(String id);

    /** The last segment of the id. */
    String getName();

    Type getType();
}
