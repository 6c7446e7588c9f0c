// Stand-in for the plugin API of the type system: the name of a configuration item type, such as "udm.Application".
package com.torrotro.deployit.plugin.api.reflect;

public final class Type {

    private final String name;

    private Type(String name) {
        this.name = name;
    }

    public static Type valueOf(String typeName) {
        return new Type(typeName);
    }

    /** The last segment of the class's package, a dot and the simple name. */
    public static Type valueOf(Class<?> ciClass) {
        String pkg = ciClass.getPackage().getName();
        return new Type(pkg.substring(pkg.lastIndexOf('.') + 1) + "." + ciClass.getSimpleName());
    }

    public String getName() {
        return name;
    }

    public boolean instanceOf(Type other) {
        if (equals(other)) {
            return true;
        }
        Descriptor descriptor = getDescriptor();
        return descriptor != null && (descriptor.getSuperClasses().contains(other) || descriptor.getInterfaces().contains(other));
    }

    public Descriptor getDescriptor() {
        return DescriptorRegistry.getDescriptor(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Type && name.equals(((Type) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
