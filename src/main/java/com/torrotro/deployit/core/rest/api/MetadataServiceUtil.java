package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.plugin.api.reflect.Descriptor;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

public class MetadataServiceUtil {

    /**
     * Maps each super class and interface to the names of the given types that derive from it.
     */
    public static Map<String, Set<String>> inheritanceMap(List<Descriptor> descriptors) {
        Map<String, Set<String>> map = new TreeMap<>();
        for (Descriptor descriptor : descriptors) {
            Stream.concat(descriptor.getSuperClasses().stream(), descriptor.getInterfaces().stream()).forEach(superType ->
                    map.computeIfAbsent(superType.getName(), t -> new TreeSet<>()).add(descriptor.getType().getName()));
        }
        return map;
    }
}
