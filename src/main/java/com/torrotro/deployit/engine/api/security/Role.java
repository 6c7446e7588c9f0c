/*
 * A role's id and name, both written by XStream as attributes of a role element rather than as
 * child elements.
 */
package com.torrotro.deployit.engine.api.security;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("role")
public class Role {

    @XStreamAsAttribute
    private String id;

    @XStreamAsAttribute
    private String name;

    public Role(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
