// Stand-in for the plugin API of the type system: marks a static method (ConfigurationItem, PropertyDescriptor)
// returning plugin.api.services.SearchParameters as the named filter of a property's candidate values.
package com.torrotro.deployit.plugin.api.udm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CandidateValuesFilter {

    String name();
}
