package com.torrotro.deployit.security.authentication.viewas;

import com.torrotro.deployit.security.Role;

import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * The user or the roles an admin currently views the server as; both null when not viewing as.
 */
@Component
public class ViewAsData {

    private Authentication user;
    private List<Role> roles;

    public Authentication getUser() {
        return user;
    }

    public void setUser(Authentication user) {
        this.user = user;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }
}
