/*
 * Runtime-visible marker for types and methods carrying a work directory prefix and a Clean
 * policy, ALWAYS by default or ONLY_ON_EXCEPTION.
 */
package com.torrotro.deployit.core.rest.resteasy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Workdir {

    String prefix();

    Clean clean() default Clean.ALWAYS;

    enum Clean {
        ALWAYS,
        ONLY_ON_EXCEPTION
    }
}
