/*
 * Answers metadata queries from the static descriptor registry and converts all platform
 * permissions to DTOs. Virtual descriptors are left out of listings and the inheritance map, but
 * findDescriptor still resolves them by direct lookup.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.engine.api.MetadataService;
import com.torrotro.deployit.engine.api.security.Permission;
import com.torrotro.deployit.plugin.api.reflect.Descriptor;
import com.torrotro.deployit.plugin.api.reflect.DescriptorRegistry;
import com.torrotro.deployit.plugin.api.reflect.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MetadataServiceImpl implements MetadataService {

    public List<Descriptor> listDescriptors() {
        return listAllNonVirtual();
    }

    public Map<String, Set<String>> inheritance() {
        return MetadataServiceUtil.inheritanceMap(listAllNonVirtual());
    }

    /**
     * Filters the registry on each call rather than caching, so every listing uses the registry's
     * contents at that moment.
     */
    private List<Descriptor> listAllNonVirtual() {
        return DescriptorRegistry.getDescriptors().stream().filter(input -> !input.isVirtual()).collect(Collectors.toList());
    }

    public Descriptor findDescriptor(Type type) {
        return DescriptorRegistry.getDescriptor(type);
    }

    public List<Permission> listPermissions() {
        return DtoWriter.writeReferenceDataPermissions(com.torrotro.deployit.security.permission.Permission.getAll());
    }

    /**
     * Always answers with a fresh empty list.
     */
    @Override
    public List<String> listOrchestrators() {
        return new ArrayList<>();
    }
}
