// Stand-in for the plugin API of the type system: marks a class as a configuration item type.
package com.torrotro.deployit.plugin.api.udm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Metadata {

    String label() default "";

    String description() default "";

    String icon() default "";

    boolean virtual() default false;

    boolean versioned() default true;

    ConfigurationItemRoot root() default ConfigurationItemRoot.NESTED;

    enum ConfigurationItemRoot {
        APPLICATIONS("Applications"), ENVIRONMENTS("Environments"), INFRASTRUCTURE("Infrastructure"),
        CONFIGURATION("Configuration"), NESTED(null);

        private final String rootNodeName;

        ConfigurationItemRoot(String rootNodeName) {
            this.rootNodeName = rootNodeName;
        }

        public String getRootNodeName() {
            return rootNodeName;
        }
    }
}
