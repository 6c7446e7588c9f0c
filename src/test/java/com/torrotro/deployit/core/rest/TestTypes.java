/*
 * Defines configuration item types for REST tests. Kinds has one property of each kind, each with
 * a default, plus one without a default and a control task. A named candidate values filter limits
 * the ref property. A virtual type and its concrete subtype give the filter a search type.
 */
package com.torrotro.deployit.core.rest;

import com.torrotro.deployit.plugin.api.reflect.PropertyDescriptor;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.services.SearchParameters;
import com.torrotro.deployit.plugin.api.udm.*;
import java.util.*;

public class TestTypes {
    public enum Mode { ON, OFF }

    @Metadata
    public static class Kinds extends BaseConfigurationItem {
        /**
         * Also covers a hidden property with a default value.
         */
        @Property(defaultValue = "true", hidden = true) boolean flag;
        @Property(defaultValue = "OFF") Mode mode;
        @Property(defaultValue = "s") String str;
        @Property(defaultValue = "7") int num;
        @Property(defaultValue = "2020-01-02T03:04:05Z") Date date;
        /**
         * Default list and map values are written as comma-separated text, with key:value pairs
         * for the map.
         */
        @Property(defaultValue = "a, b") List<String> list;
        @Property(defaultValue = "k1:v1, k2:v2") Map<String, String> map;
        /**
         * The filter named here is the static method below, linked by its annotation name.
         */
        @Property(defaultValue = "x", candidateValuesFilter = "t2Filter") Kinds ref;
        /**
         * The one property with no default value.
         */
        @Property Kinds plain;

        @ControlTask(label = "Go", attributes = {"a=1"})
        public void go() {}
    }

    /**
     * Returns a search for Sub items under the item's type name plus "/" and the property name,
     * with a page size of 99.
     */
    @CandidateValuesFilter(name = "t2Filter")
    public static SearchParameters filter(ConfigurationItem ci, PropertyDescriptor pd) {
        SearchParameters p = new SearchParameters();
        p.setType(Type.valueOf(Sub.class));
        p.setParent(ci.getType() + "/" + pd.getName());
        p.setResultsPerPage(99);
        return p;
    }

    /**
     * The virtual base that Sub extends.
     */
    @Metadata(virtual = true)
    public static class Virt extends BaseConfigurationItem {}

    /**
     * The concrete subtype that the filter's search type names.
     */
    @Metadata
    public static class Sub extends Virt {}
}
