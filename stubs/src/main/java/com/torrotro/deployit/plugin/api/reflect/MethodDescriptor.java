// Stand-in for the plugin API of the type system: a control task, read from a method annotated with udm.ControlTask.
package com.torrotro.deployit.plugin.api.reflect;

import com.torrotro.deployit.plugin.api.udm.ControlTask;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class MethodDescriptor {

    private final Type type;
    private final Method method;
    private final ControlTask controlTask;

    public MethodDescriptor(Type type, Method method) {
        this.type = type;
        this.method = method;
        this.controlTask = method.getAnnotation(ControlTask.class);
    }

    public String getName() {
        return method.getName();
    }

    public String getFqn() {
        return type.getName() + "." + method.getName();
    }

    public String getLabel() {
        return controlTask.label().isEmpty() ? getName() : controlTask.label();
    }

    public String getDescription() {
        return controlTask.description().isEmpty() ? getLabel() : controlTask.description();
    }

    public Type getParameterObjectType() {
        return controlTask.parameterType().isEmpty() ? null : Type.valueOf(controlTask.parameterType());
    }

    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (String attribute : controlTask.attributes()) {
            int eq = attribute.indexOf('=');
            attributes.put(attribute.substring(0, eq), attribute.substring(eq + 1));
        }
        return attributes;
    }
}
