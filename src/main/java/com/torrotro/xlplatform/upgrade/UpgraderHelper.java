package com.torrotro.xlplatform.upgrade;

import com.torrotro.deployit.server.api.upgrade.Upgrade;
import com.torrotro.deployit.server.api.upgrade.Version;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;

public class UpgraderHelper {

    /**
     * Creates each class through the context's bean factory, so the instances are autowired.
     */
    public static <T> Set<T> instantiateClasses(Set<Class<? extends T>> classes, ApplicationContext context) {
        return classes.stream()
                .map(c -> (T) context.getAutowireCapableBeanFactory().createBean(c))
                .collect(Collectors.toSet());
    }

    /**
     * The upgrades whose version is above the current one.
     */
    public static List<Upgrade> filterApplicable(List<Upgrade> upgrades, Version current) {
        return upgrades.stream()
                .filter(u -> u.upgradeVersion().compareTo(current) > 0)
                .collect(Collectors.toList());
    }

    /**
     * The highest upgrade version of the component, or null when it has no upgrades.
     */
    public static Version findRecentVersion(List<Upgrade> upgrades, String component) {
        return upgrades.stream()
                .map(Upgrade::upgradeVersion)
                .filter(v -> v.getComponent().equals(component))
                .max(Comparator.naturalOrder())
                .orElse(null);
    }
}
