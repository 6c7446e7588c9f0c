/*
 * Boots the type system and checks how MetadataServiceImpl exposes registered types.
 * listDescriptors leaves out the virtual type rest.Virt. The inheritance map still uses that type
 * as a key for its subtypes. findDescriptor returns its virtual descriptor, and returns null for a
 * type name that is not registered.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.DeployServer;
import com.torrotro.deployit.core.rest.TestTypes.*;
import com.torrotro.deployit.plugin.api.reflect.Type;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Test;

import static org.junit.Assert.*;

public class MetadataServiceImplTest {

    @Test
    public void leavesOutVirtualTypes() {
        DeployServer.bootTypeSystem();
        MetadataServiceImpl service = new MetadataServiceImpl();
        Set<String> names = service.listDescriptors().stream().map(d -> d.getType().getName()).collect(Collectors.toSet());
        assertTrue(names.containsAll(Set.of("rest.Sub", "rest.Kinds")));
        assertFalse(names.contains("rest.Virt"));
        Map<String, Set<String>> inheritance = service.inheritance();
        // inheritance maps a type name to the names of its subtypes: rest.Virt is a key with
        // rest.Sub under it, while the set under udm.ConfigurationItem holds rest.Sub but not the
        // virtual type.
        assertEquals(Set.of("rest.Sub"), inheritance.get("rest.Virt"));
        Set<String> cis = inheritance.get("udm.ConfigurationItem");
        assertTrue(cis.contains("rest.Sub") && !cis.contains("rest.Virt"));
        assertTrue(service.findDescriptor(Type.valueOf(Virt.class)).isVirtual());
        assertNull(service.findDescriptor(Type.valueOf("rest.None")));
    }
}
