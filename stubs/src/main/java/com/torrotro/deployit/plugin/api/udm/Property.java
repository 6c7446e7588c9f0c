// Stand-in for the plugin API of the type system: marks a field of a configuration item type as a property.
package com.torrotro.deployit.plugin.api.udm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {

    String label() default "";

    String description() default "";

    String category() default "Common";

    boolean required() default true;

    boolean hidden() default false;

    boolean password() default false;

    boolean asContainment() default false;

    boolean inspectionProperty() default false;

    boolean requiredForInspection() default false;

    boolean isTransient() default false;

    boolean readonly() default false;

    Size size() default Size.DEFAULT;

    /** The default value as text, converted to the property's kind; empty for none. */
    String defaultValue() default "";

    /** The name of a {@link CandidateValuesFilter} method; empty for none. */
    String candidateValuesFilter() default "";

    enum Size {
        DEFAULT, SMALL, MEDIUM, LARGE
    }
}
