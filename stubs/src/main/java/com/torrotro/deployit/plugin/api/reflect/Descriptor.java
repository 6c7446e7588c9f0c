// Stand-in for the plugin API of the type system: the description of a configuration item type, read from its class.
package com.torrotro.deployit.plugin.api.reflect;

import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.deployit.plugin.api.udm.ControlTask;
import com.torrotro.deployit.plugin.api.udm.Metadata;
import com.torrotro.deployit.plugin.api.udm.Property;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class Descriptor {

    private final Class<?> ciClass;
    private final Metadata metadata;
    private final Type type;
    private final List<PropertyDescriptor> propertyDescriptors = new ArrayList<>();
    private final List<MethodDescriptor> controlTasks;

    public Descriptor(Class<?> ciClass) {
        this.ciClass = ciClass;
        this.metadata = ciClass.getAnnotation(Metadata.class);
        this.type = Type.valueOf(ciClass);
        for (Class<?> c = ciClass; c != null && c != Object.class; c = c.getSuperclass()) {
            // Each superclass's fields go before those collected so far.
            List<PropertyDescriptor> declared = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Property.class)) {
                    declared.add(new PropertyDescriptor(field));
                }
            }
            propertyDescriptors.addAll(0, declared);
        }
        this.controlTasks = Arrays.stream(ciClass.getMethods())
                .filter(m -> m.isAnnotationPresent(ControlTask.class))
                .map(m -> new MethodDescriptor(type, m))
                .collect(Collectors.toList());
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return metadata.label().isEmpty() ? ciClass.getSimpleName() : metadata.label();
    }

    /** Always null: the stand-in has no deployed types. */
    public Type getDeployableType() {
        return null;
    }

    /** Always null: the stand-in has no deployed types. */
    public Type getContainerType() {
        return null;
    }

    public boolean isVirtual() {
        return metadata.virtual() || Modifier.isAbstract(ciClass.getModifiers());
    }

    public boolean isVersioned() {
        return metadata.versioned();
    }

    /** The root node name, null for nested types. */
    public String getRootName() {
        return metadata.root().getRootNodeName();
    }

    public String getDescription() {
        return metadata.description();
    }

    public String getIcon() {
        return metadata.icon().isEmpty() ? null : metadata.icon();
    }

    public List<PropertyDescriptor> getPropertyDescriptors() {
        return propertyDescriptors;
    }

    public PropertyDescriptor getPropertyDescriptor(String name) {
        return propertyDescriptors.stream().filter(pd -> pd.getName().equals(name)).findFirst().orElse(null);
    }

    public List<MethodDescriptor> getControlTasks() {
        return controlTasks;
    }

    /** The types of all interfaces extending ConfigurationItem, ConfigurationItem included. */
    public Set<Type> getInterfaces() {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = ciClass; c != null; c = c.getSuperclass()) {
            collectInterfaces(c, interfaces);
        }
        return interfaces.stream()
                .filter(ConfigurationItem.class::isAssignableFrom)
                .map(Type::valueOf)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static void collectInterfaces(Class<?> c, Set<Class<?>> interfaces) {
        for (Class<?> i : c.getInterfaces()) {
            if (interfaces.add(i)) {
                collectInterfaces(i, interfaces);
            }
        }
    }

    /** The types of the superclasses, nearest first, up to but not including Object. */
    public List<Type> getSuperClasses() {
        List<Type> superClasses = new ArrayList<>();
        for (Class<?> c = ciClass.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
            superClasses.add(Type.valueOf(c));
        }
        return superClasses;
    }

    @Override
    public String toString() {
        return "Descriptor[" + type + "]";
    }
}
