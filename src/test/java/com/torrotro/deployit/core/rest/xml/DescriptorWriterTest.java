/*
 * Serialises the descriptor of rest.Kinds with XStream through DescriptorWriter, parses the XML
 * into a DOM and queries it with XPath. It checks the descriptor's attributes, each
 * property-descriptor's default and hidden values, a reference property's referenced type and a
 * control task. It then checks that reading the XML back fails with the root cause "Cannot
 * unmarshal descriptors".
 */
package com.torrotro.deployit.core.rest.xml;

import com.thoughtworks.xstream.XStream;
import com.torrotro.deployit.DeployServer;
import com.torrotro.deployit.core.rest.TestTypes.Kinds;
import com.torrotro.deployit.plugin.api.reflect.Descriptor;
import com.torrotro.deployit.plugin.api.reflect.Type;
import java.io.ByteArrayInputStream;
import java.time.Instant;
import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.junit.Test;
import org.w3c.dom.Document;

import static org.junit.Assert.*;

public class DescriptorWriterTest {

    /**
     * Holds the parsed output that x and pd query; it is set in the test before the first query.
     */
    private Document doc;

    @Test
    public void writesDescriptorAndRefusesToReadIt() throws Exception {
        DeployServer.bootTypeSystem();
        XStream xs = new XStream();
        xs.registerConverter(new DescriptorWriter());
        xs.alias("descriptor", Descriptor.class);
        // Descriptor is permitted for unmarshalling so that fromXML below reaches the converter.
        xs.allowTypes(new Class[]{Descriptor.class});
        String xml = xs.toXML(Type.valueOf(Kinds.class).getDescriptor());
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        assertEquals("rest.Kinds|Kinds|false|true", x("concat(/*/@type,'|',/*/@label,'|',/*/@virtual,'|',/*/@versioned)"));
        assertEquals("true", pd("flag", "default"));
        assertEquals("true", pd("flag", "hidden"));
        // flag is written with hidden="true", while mode has no hidden attribute at all.
        assertEquals("0", x("count(//property-descriptor[@name='mode']/@hidden)"));
        assertEquals("OFF", pd("mode", "default"));
        assertEquals("s", pd("str", "default"));
        assertEquals("7", pd("num", "default"));
        // The date default is written as an XML dateTime that parses back to the same instant.
        assertEquals(Instant.parse("2020-01-02T03:04:05Z").toEpochMilli(),
                DatatypeConverter.parseDateTime(pd("date", "default")).getTimeInMillis());
        // A list default is joined with ", ", and map entries are written as key:value joined with
        // ", ".
        assertEquals("a, b", pd("list", "default"));
        assertEquals("k1:v1, k2:v2", pd("map", "default"));
        // ref carries no default attribute; it has a referencedType child element instead.
        assertEquals("0", x("count(//property-descriptor[@name='ref']/@default)"));
        assertEquals("rest.Kinds", x("//property-descriptor[@name='ref']/referencedType"));
        // The task's fqn is the type name plus "." plus the task name, and its attributes appear
        // as child elements.
        assertEquals("rest.Kinds.go|Go|Go|1", x("concat(//control-task[@name='go']/@fqn,'|',//control-task/@label,'|',"
                + "//control-task/@description,'|',//control-task/attributes/a)"));

        try {
            xs.fromXML(xml);
            fail();
        } catch (RuntimeException e) {
            // Walks to the innermost cause, because the converter's exception reaches the test
            // wrapped.
            Throwable t = e;
            while (t.getCause() != null) t = t.getCause();
            assertEquals("Cannot unmarshal descriptors", t.getMessage());
        }
    }

    /**
     * XPath string evaluation of a missing attribute yields "", so pd returns "" when a property
     * has no such attribute.
     */
    private String pd(String name, String attr) throws Exception {
        return x("//property-descriptor[@name='" + name + "']/@" + attr);
    }

    private String x(String path) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(path, doc);
    }
}
