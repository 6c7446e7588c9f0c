// Stand-in for the plugin API of the type system: base class of the concrete configuration item types.
package com.torrotro.deployit.plugin.api.udm;

import com.torrotro.deployit.plugin.api.reflect.Type;

public abstract class BaseConfigurationItem implements ConfigurationItem {

    private String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return id == null ? null : id.substring(id.lastIndexOf('/') + 1);
    }

    @Override
    public Type getType() {
        return Type.valueOf(getClass());
    }

    @Override
    public String toString() {
        return getType() + "[" + id + "]";
    }
}
