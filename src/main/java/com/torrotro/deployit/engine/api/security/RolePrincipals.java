/*
 * Pairs a role with the principal names assigned to it, written by XStream as rolePrincipals. The
 * constructor copies the given list, so later changes to the caller's list don't reach it.
 * addPrincipals then merges further names into that copy without creating duplicates.
 */
package com.torrotro.deployit.engine.api.security;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("rolePrincipals")
public class RolePrincipals {

    private Role role;
    private List<String> principals = new ArrayList<>();

    public RolePrincipals(Role role, List<String> principals) {
        this.role = role;
        this.principals = new ArrayList<>(principals);
    }

    public Role getRole() {
        return role;
    }

    /**
     * XStream skips field initializers: a role read without its list gets an empty one.
     */
    private Object readResolve() {
        if (principals == null) {
            principals = new ArrayList<>();
        }
        return this;
    }

    public List<String> getPrincipals() {
        return principals;
    }

    public void addPrincipals(List<String> principals) {
        // The filter runs lazily, one element at a time, so each name is checked after the
        // previous one was added and repeats inside the argument are dropped too; for example [a]
        // merged with [a, b, b] becomes [a, b].
        principals.stream().filter(p -> !this.principals.contains(p)).forEach(this.principals::add);
    }

    @Override
    public String toString() {
        // Gives the "role => [principals]" form described for RolePrincipalsChangedEvent entries,
        // for example admins => [alice, bob].
        return role.getName() + " => " + principals;
    }
}
