/*
 * Checks the three profile constants' text by joining them with spaces.
 */
package ai.digital.config;

import org.junit.Test;

import static ai.digital.config.ConfigServerProfiles.*;
import static org.junit.Assert.assertEquals;

public class ConfigServerProfilesTest {
    @Test
    public void names() {
        assertEquals("!config-server native git", NOT_CONFIG_SERVER + " " + FILE_CONFIG_SERVER + " " + GIT_CONFIG_SERVER);
    }
}
