/*
 * Extends the plugin API's search parameters with a date window and the roles and permissions a
 * search is limited to. The copy constructor moves each inherited field over from a plugin-level
 * instance and merges that instance's property map into this one's. It leaves before, after and
 * the security lists null until they are set.
 */
package com.torrotro.deployit.repository;

import java.util.Calendar;
import java.util.List;

/**
 * What a search of the repository asks for: the plugin API's parameters, dates, and the roles and permissions that
 * limit it.
 */
public class SearchParameters extends com.torrotro.deployit.plugin.api.services.SearchParameters {

    private Calendar before;
    private Calendar after;
    private List<String> securityRoles;
    private List<String> securityPermissions;

    public SearchParameters() {
        // A fresh search defaults to -1 results per page, the same value Paging uses when
        // resultsPerPage is absent.
        setResultsPerPage(-1);
    }

    public SearchParameters(com.torrotro.deployit.plugin.api.services.SearchParameters parameters) {
        setType(parameters.getType());
        setPage(parameters.getPage());
        setResultsPerPage(parameters.getResultsPerPage());
        setParent(parameters.getParent());
        setAncestor(parameters.getAncestor());
        setName(parameters.getName());
        setId(parameters.getId());
        setDepth(parameters.getDepth());
        getProperties().putAll(parameters.getProperties());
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

    public List<String> getSecurityRoles() {
        return securityRoles;
    }

    public List<String> getSecurityPermissions() {
        return securityPermissions;
    }

    /**
     * Roles and permissions are always set together and kept as the given references.
     */
    public void setSecurityParameters(List<String> roles, List<String> permissions) {
        this.securityRoles = roles;
        this.securityPermissions = permissions;
    }
}
