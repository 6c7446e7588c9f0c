// Stand-in for the plugin API of the type system: a property, read from a field annotated with udm.Property.
package com.torrotro.deployit.plugin.api.reflect;

import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.deployit.plugin.api.udm.Property;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PropertyDescriptor {

    private final Field field;
    private final Property property;
    private final PropertyKind kind;
    // The CI class for the CI kinds, the element class for the collection kinds.
    private Class<?> valueClass;

    public PropertyDescriptor(Field field) {
        this.field = field;
        this.property = field.getAnnotation(Property.class);
        field.setAccessible(true);
        this.kind = kindOf(field);
    }

    private PropertyKind kindOf(Field field) {
        Class<?> t = field.getType();
        valueClass = t;
        if (t == boolean.class || t == Boolean.class) {
            return PropertyKind.BOOLEAN;
        } else if (t == int.class || t == Integer.class) {
            return PropertyKind.INTEGER;
        } else if (t == String.class) {
            return PropertyKind.STRING;
        } else if (t.isEnum()) {
            return PropertyKind.ENUM;
        } else if (t == Date.class) {
            return PropertyKind.DATE;
        } else if (ConfigurationItem.class.isAssignableFrom(t)) {
            return PropertyKind.CI;
        } else if (field.getGenericType() instanceof ParameterizedType) {
            java.lang.reflect.Type[] args = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
            if (args[0] instanceof Class) {
                valueClass = (Class<?>) args[0];
                boolean ci = ConfigurationItem.class.isAssignableFrom(valueClass);
                if (t == Set.class && (ci || valueClass == String.class)) {
                    return ci ? PropertyKind.SET_OF_CI : PropertyKind.SET_OF_STRING;
                } else if (t == List.class && (ci || valueClass == String.class)) {
                    return ci ? PropertyKind.LIST_OF_CI : PropertyKind.LIST_OF_STRING;
                } else if (t == Map.class && valueClass == String.class && args[1] == String.class) {
                    return PropertyKind.MAP_STRING_STRING;
                }
            }
        }
        throw new IllegalArgumentException("Unsupported type of property field " + field);
    }

    public String getName() {
        return field.getName();
    }

    public String getFqn() {
        return Type.valueOf(field.getDeclaringClass()).getName() + "." + getName();
    }

    public String getLabel() {
        return property.label().isEmpty() ? getName() : property.label();
    }

    public PropertyKind getKind() {
        return kind;
    }

    public String getDescription() {
        return property.description().isEmpty() ? getLabel() : property.description();
    }

    public String getCategory() {
        return property.category();
    }

    public boolean isAsContainment() {
        return property.asContainment();
    }

    public boolean isInspectionProperty() {
        return property.inspectionProperty();
    }

    public boolean isRequired() {
        return property.required();
    }

    public boolean isRequiredForInspection() {
        return property.requiredForInspection();
    }

    public boolean isPassword() {
        return property.password();
    }

    public boolean isTransient() {
        return property.isTransient();
    }

    public boolean isHidden() {
        return property.hidden();
    }

    public boolean isReadonly() {
        return property.readonly();
    }

    public Property.Size getSize() {
        return property.size();
    }

    public String getCandidateValuesFilter() {
        return property.candidateValuesFilter().isEmpty() ? null : property.candidateValuesFilter();
    }

    public Type getReferencedType() {
        return isCiKind() ? Type.valueOf(valueClass) : null;
    }

    public List<String> getEnumValues() {
        if (kind != PropertyKind.ENUM) {
            return null;
        }
        return Arrays.stream(valueClass.getEnumConstants()).map(c -> ((Enum<?>) c).name()).collect(Collectors.toList());
    }

    /** The default value converted to the property's kind; null when there is none, and for the CI kinds. */
    public Object getDefaultValue() {
        String value = property.defaultValue();
        if (value.isEmpty()) {
            return null;
        }
        switch (kind) {
            case BOOLEAN:
                return Boolean.valueOf(value);
            case INTEGER:
                return Integer.valueOf(value);
            case STRING:
            case ENUM:
                return value;
            case DATE:
                return Date.from(Instant.parse(value));
            case SET_OF_STRING:
                return new LinkedHashSet<>(split(value));
            case LIST_OF_STRING:
                return new ArrayList<>(split(value));
            case MAP_STRING_STRING: {
                // For example "k1:v1, k2:v2".
                Map<String, String> map = new LinkedHashMap<>();
                for (String entry : split(value)) {
                    int colon = entry.indexOf(':');
                    map.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
                }
                return map;
            }
            default:
                return null;
        }
    }

    private static List<String> split(String value) {
        return Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toList());
    }

    public Object get(ConfigurationItem ci) {
        try {
            return field.get(ci);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read property " + getFqn(), e);
        }
    }

    public void set(ConfigurationItem ci, Object value) {
        try {
            field.set(ci, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot write property " + getFqn(), e);
        }
    }

    /** Compares the property's values on both items; referenced items are compared by id. */
    public boolean areEqual(ConfigurationItem a, ConfigurationItem b) {
        return Objects.equals(comparable(get(a)), comparable(get(b)));
    }

    private Object comparable(Object value) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            case CI:
                return ((ConfigurationItem) value).getId();
            case SET_OF_CI:
                return ids(value).collect(Collectors.toSet());
            case LIST_OF_CI:
                return ids(value).collect(Collectors.toList());
            default:
                return value;
        }
    }

    @SuppressWarnings("unchecked")
    private static Stream<String> ids(Object cis) {
        return ((Collection<ConfigurationItem>) cis).stream().map(ConfigurationItem::getId);
    }

    private boolean isCiKind() {
        return kind == PropertyKind.CI || kind == PropertyKind.SET_OF_CI || kind == PropertyKind.LIST_OF_CI;
    }

    @Override
    public String toString() {
        return getFqn();
    }
}
