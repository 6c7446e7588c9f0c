/*
 * Turns a Descriptor into XStream's hierarchical output. The type's identity and flags become
 * attributes, followed by child elements for the description, an optional icon, property
 * descriptors, control tasks, interfaces and supertypes, in that fixed order. marshal drives
 * private static helpers, and each helper opens a wrapper node, emits one child per item and
 * closes it, so every startNode must stay paired with its endNode. Default values are rendered per
 * property kind, and collections and maps are flattened to comma-separated text. Reading
 * descriptors back always fails.
 */
package com.torrotro.deployit.core.rest.xml;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.torrotro.deployit.plugin.api.reflect.Descriptor;
import com.torrotro.deployit.plugin.api.reflect.MethodDescriptor;
import com.torrotro.deployit.plugin.api.reflect.PropertyDescriptor;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.xltype.serialization.xstream.XStreamProvider;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

/**
 * Writes descriptors; unmarshalling them is not supported.
 */
@XStreamProvider(tagName = "descriptor", readable = {Descriptor.class})
public class DescriptorWriter implements Converter {

    // Casts without checking, so it relies on canConvert having admitted only Descriptor
    // instances. All attributes of the root element are added before its first child node, because
    // the writer expects an element's attributes before its content.
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Descriptor descriptor = (Descriptor) source;

        writer.addAttribute("type", descriptor.getType().toString());
        writer.addAttribute("label", descriptor.getLabel());

        // The deployable and container types are optional, and no attribute is written when one is
        // null.
        if (descriptor.getDeployableType() != null) {
            writer.addAttribute("deployableType", descriptor.getDeployableType().toString());
        }

        if (descriptor.getContainerType() != null) {
            writer.addAttribute("containerType", descriptor.getContainerType().toString());
        }

        // The virtual and versioned flags are always written, unlike the optional attributes
        // around them.
        writer.addAttribute("virtual", Converters.bool(descriptor.isVirtual()));
        writer.addAttribute("versioned", Converters.bool(descriptor.isVersioned()));

        // Both a null and an empty root name leave the attribute out.
        if (descriptor.getRootName() != null && !descriptor.getRootName().isEmpty()) {
            writer.addAttribute("root", descriptor.getRootName());
        }

        // The description element is always present, while icon appears only when non-null.
        writer.startNode("description");
        writer.setValue(descriptor.getDescription());
        writer.endNode();

        if (descriptor.getIcon() != null) {
            writer.startNode("icon");
            writer.setValue(descriptor.getIcon());
            writer.endNode();
        }

        writePropertyDescriptors(writer, descriptor);
        writeControlTasks(writer, descriptor);
        writeInterfaces(writer, descriptor);
        writeSuperTypes(writer, descriptor);
    }

    // The wrapper is written even with no supertypes, which yields an empty superTypes element.
    // writeInterfaces and writeControlTasks behave the same way.
    private static void writeSuperTypes(HierarchicalStreamWriter writer, Descriptor descriptor) {
        writer.startNode("superTypes");
        for (Type type : descriptor.getSuperClasses()) {
            writer.startNode("superType");
            writer.setValue(type.toString());
            writer.endNode();
        }
        writer.endNode();
    }

    private static void writeInterfaces(HierarchicalStreamWriter writer, Descriptor descriptor) {
        writer.startNode("interfaces");
        for (Type type : descriptor.getInterfaces()) {
            writer.startNode("interface");
            writer.setValue(type.toString());
            writer.endNode();
        }
        writer.endNode();
    }

    private static void writeControlTasks(HierarchicalStreamWriter writer, Descriptor descriptor) {
        writer.startNode("control-tasks");
        for (MethodDescriptor methodDescriptor : descriptor.getControlTasks()) {
            writer.startNode("control-task");
            writer.addAttribute("name", methodDescriptor.getName());
            writer.addAttribute("fqn", methodDescriptor.getFqn());
            writer.addAttribute("description", methodDescriptor.getDescription());
            writer.addAttribute("label", methodDescriptor.getLabel());

            if (methodDescriptor.getParameterObjectType() != null) {
                writer.addAttribute("parameters-type", methodDescriptor.getParameterObjectType().toString());
            }

            // Unlike the list wrappers, attributes is omitted entirely when the map is empty. Each
            // entry goes through writeNode of the xltype Converters class, not the same-package
            // Converters used for booleans.
            if (!methodDescriptor.getAttributes().isEmpty()) {
                writer.startNode("attributes");
                for (Map.Entry<String, String> entry : methodDescriptor.getAttributes().entrySet()) {
                    com.torrotro.xltype.serialization.xstream.Converters.writeNode(entry.getKey(), entry.getValue(), writer);
                }
                writer.endNode();
            }

            writer.endNode();
        }
        writer.endNode();
    }

    private static void writePropertyDescriptors(HierarchicalStreamWriter writer, Descriptor descriptor) {
        writer.startNode("property-descriptors");
        for (PropertyDescriptor pd : descriptor.getPropertyDescriptors()) {
            writePropertyDescriptor(writer, pd);
        }
        writer.endNode();
    }

    private static void writePropertyDescriptor(HierarchicalStreamWriter writer, PropertyDescriptor pd) {
        writer.startNode("property-descriptor");
        writer.addAttribute("name", pd.getName());
        writer.addAttribute("fqn", pd.getFqn());
        writer.addAttribute("label", pd.getLabel());
        // Kind and size are written by enum constant name, so they depend on the constant names,
        // not on toString.
        writer.addAttribute("kind", pd.getKind().name());
        writer.addAttribute("description", pd.getDescription());
        writer.addAttribute("category", pd.getCategory());
        writer.addAttribute("asContainment", Converters.bool(pd.isAsContainment()));
        writer.addAttribute("inspection", Converters.bool(pd.isInspectionProperty()));
        writer.addAttribute("required", Converters.bool(pd.isRequired()));
        writer.addAttribute("requiredInspection", Converters.bool(pd.isRequiredForInspection()));
        writer.addAttribute("password", Converters.bool(pd.isPassword()));
        writer.addAttribute("transient", Converters.bool(pd.isTransient()));
        writer.addAttribute("size", pd.getSize().name());

        if (pd.getCandidateValuesFilter() != null) {
            writer.addAttribute("candidateValuesFilter", pd.getCandidateValuesFilter());
        }

        // Only true is written, so a missing hidden attribute means not hidden.
        if (pd.isHidden()) {
            writer.addAttribute("hidden", "true");
        }

        // Called before any child node of property-descriptor is started, because it adds an
        // attribute and must come ahead of referencedType and enumValues.
        writeDefaultAttributeForProperty(writer, pd);

        if (pd.getReferencedType() != null) {
            writer.startNode("referencedType");
            writer.setValue(pd.getReferencedType().toString());
            writer.endNode();
        }

        // A null list and an empty list are treated alike, and no enumValues element is produced
        // for either.
        if ((pd.getEnumValues() != null) && (!pd.getEnumValues().isEmpty())) {
            writer.startNode("enumValues");
            for (String s : pd.getEnumValues()) {
                writer.startNode("string");
                writer.setValue(s);
                writer.endNode();
            }
            writer.endNode();
        }

        writer.endNode();
    }

    /**
     * Writes the property's default value, rendered according to its kind, as the "default" attribute.
     */
    private static void writeDefaultAttributeForProperty(HierarchicalStreamWriter writer, PropertyDescriptor pd) {
        String defaultValue = null;

        // Each scalar case checks for a null default and leaves defaultValue null, so no default
        // attribute is written. Any kind not listed reaches the default branch and throws.
        switch (pd.getKind()) {
            case BOOLEAN: {
                if (pd.getDefaultValue() != null) {
                    defaultValue = Converters.bool((Boolean) pd.getDefaultValue());
                }

                break;
            }
            case ENUM: {
                if (pd.getDefaultValue() != null) {
                    Object defaultObject = pd.getDefaultValue();
                    // Enum defaults use name(), so a constant RED is written as "RED" even if its
                    // toString differs.
                    if (defaultObject instanceof Enum) {
                        defaultValue = ((Enum<?>) pd.getDefaultValue()).name();
                    } else if (defaultObject instanceof String) {
                        defaultValue = (String) defaultObject;
                    } else {
                        // An ENUM default that is neither an Enum nor a String stops the whole
                        // marshal with an exception naming the property's fqn.
                        throw new IllegalStateException("Expected a String or Enum as default value for property " + pd.getFqn() + " of kind ENUM.");
                    }
                }
                break;
            }
            case STRING: {
                if (pd.getDefaultValue() != null) {
                    // A non-String default on a STRING property raises ClassCastException here.
                    defaultValue = (String) pd.getDefaultValue();
                }
                break;
            }
            case INTEGER: {
                if (pd.getDefaultValue() != null) {
                    // toString renders the number directly, so an Integer 42 becomes "42".
                    defaultValue = pd.getDefaultValue().toString();
                }
                break;
            }
            case DATE: {
                if (pd.getDefaultValue() != null) {
                    // A new GregorianCalendar carries the JVM default time zone, so the printed
                    // xsd:dateTime text includes that zone's offset.
                    Calendar cal = new GregorianCalendar();
                    cal.setTime((Date) pd.getDefaultValue());
                    defaultValue = DatatypeConverter.printDateTime(cal);
                }
                break;
            }
            case SET_OF_STRING:
            case LIST_OF_STRING: {
                // There is no null check here, because render returns null for a null or empty
                // collection and then no attribute is written.
                defaultValue = render((Collection<?>) pd.getDefaultValue());
                break;
            }
            case MAP_STRING_STRING: {
                // The cast is unchecked, and render only concatenates keys and values, so
                // mismatched entry types would surface only there.
                @SuppressWarnings("unchecked")
                Map<String, String> value = (Map<String, String>) pd.getDefaultValue();

                defaultValue = render(value);
                break;
            }
            case CI:
            case SET_OF_CI:
            case LIST_OF_CI: {
                // There is no default value for references
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported property kind: " + pd.getKind());
            }
        }

        if (defaultValue != null) {
            writer.addAttribute("default", defaultValue);
        }
    }

    // Joins the items in the collection's iteration order, so ["a", "b"] becomes "a, b". An empty
    // result is returned as null rather than "", so the default attribute is skipped.
    private static String render(Collection<?> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        return items.stream().map(Object::toString).collect(Collectors.joining(", "));
    }

    // Each entry becomes key:value, so {x=1, y=2} renders as "x:1, y:2" in the map's iteration
    // order. Separators inside keys or values are not escaped.
    private static String render(Map<String, String> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        return items.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(", "));
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Every call throws, so this converter can only be used for writing.
        throw new IllegalStateException("Cannot unmarshal descriptors");
    }

    @Override
    public boolean canConvert(Class type) {
        // Subtypes of Descriptor are accepted as well, since isAssignableFrom matches any
        // implementing or extending class.
        return Descriptor.class.isAssignableFrom(type);
    }
}
