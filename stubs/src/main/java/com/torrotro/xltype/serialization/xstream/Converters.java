// Stand-in for the type serialization library: helpers for XStream converters.
package com.torrotro.xltype.serialization.xstream;

import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class Converters {

    /** Writes a node holding only the given text. */
    public static void writeNode(String name, String value, HierarchicalStreamWriter writer) {
        writer.startNode(name);
        writer.setValue(value);
        writer.endNode();
    }
}
