package com.torrotro.deployit.security.authentication.viewas;

import com.torrotro.deployit.security.Permissions;
import com.torrotro.deployit.security.Role;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * The user or the roles each admin currently views the server as, kept by the name of the admin
 * logged in when they were set; null for a user not viewing as.
 */
@Component
public class ViewAsData {

    private final Map<String, Authentication> users = new ConcurrentHashMap<>();
    private final Map<String, List<Role>> roles = new ConcurrentHashMap<>();

    public Authentication getUser(Authentication viewer) {
        return viewer == null ? null : users.get(viewer.getName());
    }

    public void setUser(Authentication user) {
        put(users, user);
    }

    public List<Role> getRoles(Authentication viewer) {
        return viewer == null ? null : roles.get(viewer.getName());
    }

    public void setRoles(List<Role> roles) {
        put(this.roles, roles);
    }

    private static <T> void put(Map<String, T> map, T value) {
        String viewer = Permissions.getAuthentication().getName();
        if (value == null) {
            map.remove(viewer);
        } else {
            map.put(viewer, value);
        }
    }
}
