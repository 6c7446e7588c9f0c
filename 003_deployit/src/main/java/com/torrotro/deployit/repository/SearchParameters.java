package com.torrotro.deployit.repository;

import com.torrotro.deployit.plugin.api.reflect.Type;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a search of the repository asks for, and the roles and permissions that limit it.
 */
public class SearchParameters {

    private Type type;
    private long page;
    private long resultsPerPage = -1;
    private String parent;
    private String ancestor;
    private String name;
    private String id;
    private Calendar before;
    private Calendar after;
    private int depth;
    private final Map<String, String> properties = new HashMap<>();
    private List<String> securityRoles;
    private List<String> securityPermissions;

    public SearchParameters() {
    }

    public SearchParameters(com.torrotro.deployit.plugin.api.services.SearchParameters parameters) {
        type = parameters.getType();
        page = parameters.getPage();
        resultsPerPage = parameters.getResultsPerPage();
        parent = parameters.getParent();
        ancestor = parameters.getAncestor();
        name = parameters.getName();
        id = parameters.getId();
        depth = parameters.getDepth();
        properties.putAll(parameters.getProperties());
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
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

    public Calendar getBefore() {
        return before;
    }

    public void setBefore(Calendar before) {
        this.before = before;
    }

    public Calendar getAfter() {
        return after;
    }

    public void setAfter(Calendar after) {
        this.after = after;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public List<String> getSecurityRoles() {
        return securityRoles;
    }

    public List<String> getSecurityPermissions() {
        return securityPermissions;
    }

    public void setSecurityParameters(List<String> roles, List<String> permissions) {
        this.securityRoles = roles;
        this.securityPermissions = permissions;
    }
}
