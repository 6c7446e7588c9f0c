// Stand-in for the plugin API of the type system: the kinds of property, taken from the field's Java type.
package com.torrotro.deployit.plugin.api.reflect;

public enum PropertyKind {
    BOOLEAN, INTEGER, STRING, ENUM, DATE, SET_OF_STRING, LIST_OF_STRING, MAP_STRING_STRING, CI, SET_OF_CI, LIST_OF_CI
}
