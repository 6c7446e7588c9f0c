// Stand-in for the type serialization library: marks an XStream converter with the tag it writes and the classes it reads.
package com.torrotro.xltype.serialization.xstream;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XStreamProvider {

    String tagName();

    Class<?>[] readable() default {};
}
