// Stand-in for the plugin API of the type system: the descriptors of all classes annotated with udm.Metadata.
package com.torrotro.deployit.plugin.api.reflect;

import com.torrotro.deployit.plugin.api.udm.Metadata;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.javadude.scannit.Scannit;

public class DescriptorRegistry {

    private static Map<Type, Descriptor> descriptors;

    /** (Re)builds the registry from the booted Scannit. */
    public static synchronized void boot() {
        Map<Type, Descriptor> registry = new LinkedHashMap<>();
        for (Class<?> ciClass : Scannit.getInstance().getTypesAnnotatedWith(Metadata.class)) {
            Descriptor descriptor = new Descriptor(ciClass);
            registry.put(descriptor.getType(), descriptor);
        }
        descriptors = registry;
    }

    public static Collection<Descriptor> getDescriptors() {
        return registry().values();
    }

    public static Descriptor getDescriptor(Type type) {
        return registry().get(type);
    }

    private static synchronized Map<Type, Descriptor> registry() {
        if (descriptors == null) {
            boot();
        }
        return descriptors;
    }
}
