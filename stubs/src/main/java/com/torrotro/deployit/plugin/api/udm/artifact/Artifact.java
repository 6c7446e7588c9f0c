// Stand-in for the plugin API of the type system: an artifact.
package com.torrotro.deployit.plugin.api.udm.artifact;

import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;

public interface Artifact extends ConfigurationItem {
}
