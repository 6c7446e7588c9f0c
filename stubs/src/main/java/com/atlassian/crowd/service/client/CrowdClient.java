// Stand-in for the sign-in server's client: users, passwords and groups come from a file the settings name.
package com.atlassian.crowd.service.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Reads a properties file with one line a user: {@code alice = password, group1, group2}.
 */
public class CrowdClient {

    private final Properties users = new Properties();

    public CrowdClient(File usersFile) {
        try (InputStream in = new FileInputStream(usersFile)) {
            users.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean userExists(String username) {
        return users.containsKey(username);
    }

    public boolean authenticate(String username, String password) {
        List<String> entry = entry(username);
        return !entry.isEmpty() && entry.get(0).equals(password);
    }

    public List<String> getGroupNames(String username) {
        List<String> entry = entry(username);
        return entry.isEmpty() ? entry : entry.subList(1, entry.size());
    }

    /**
     * The user's password followed by the user's groups; empty for an unknown user.
     */
    private List<String> entry(String username) {
        String value = users.getProperty(username);
        return value == null ? Collections.emptyList() : Arrays.asList(value.trim().split("\\s*,\\s*"));
    }
}
