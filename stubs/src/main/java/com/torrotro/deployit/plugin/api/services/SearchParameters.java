// Stand-in for the plugin API of the type system: the search parameters a candidate-values filter returns.
package com.torrotro.deployit.plugin.api.services;

import com.torrotro.deployit.plugin.api.reflect.Type;

import java.util.HashMap;
import java.util.Map;

public class SearchParameters {

    private Type type;
    private String name;
    private String id;
    private String parent;
    private String ancestor;
    private long page;
    private long resultsPerPage;
    private int depth;
    private final Map<String, String> properties = new HashMap<>();

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getAncestor() {
        return ancestor;
    }

    public void setAncestor(String ancestor) {
        this.ancestor = ancestor;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(long resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /** Property values to match, by property name; mutable. */
    public Map<String, String> getProperties() {
        return properties;
    }
}
