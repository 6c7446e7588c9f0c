/*
 * Holds constant profile name strings: a config-server name, its negated form, and two backend
 * names.
 */
package ai.digital.config;

public final class ConfigServerProfiles {

    public static final String CONFIG_SERVER     = "config-server";
    /**
     * Evaluates to "!config-server".
     */
    public static final String NOT_CONFIG_SERVER = "!" + CONFIG_SERVER;

    public static final String FILE_CONFIG_SERVER = "native";
    public static final String GIT_CONFIG_SERVER  = "git";

    /**
     * Private constructor so the class cannot be instantiated.
     */
    private ConfigServerProfiles() {}

}
