// Stand-in for the plugin API of the type system: the application type, stored under the Applications root.
package com.torrotro.deployit.plugin.api.udm;

@Metadata(root = Metadata.ConfigurationItemRoot.APPLICATIONS, description = "An application")
public class Application extends BaseConfigurationItem {
}
