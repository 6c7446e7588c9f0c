// Stand-in for the plugin API of the type system: marks a method of a configuration item type as a control task.
package com.torrotro.deployit.plugin.api.udm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ControlTask {

    String label() default "";

    String description() default "";

    /** The type name of the task's parameter object; empty for none. */
    String parameterType() default "";

    /** Attributes of the task, each written as "key=value". */
    String[] attributes() default {};
}
