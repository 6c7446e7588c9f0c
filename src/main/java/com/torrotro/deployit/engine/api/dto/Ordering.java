/*
 * Parses and holds a listing order as a field name and a direction.
 */
package com.torrotro.deployit.engine.api.dto;

/**
 * An order of a listing, given as "field:asc" or "field:desc".
 */
public class Ordering {

    private final String field;
    private final boolean ascending;

    public Ordering(String field, boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }

    public static Ordering valueOf(String ordering) {
        String[] parts = ordering.split(":");
        // Only an explicit desc, in any letter case, sorts descending: name:DESC gives descending,
        // while name, name:asc and name:foo give ascending.
        return new Ordering(parts[0], parts.length < 2 || !"desc".equalsIgnoreCase(parts[1]));
    }

    public String field() {
        return field;
    }

    public boolean isAscending() {
        return ascending;
    }
}
