package com.torrotro.deployit.upgrade;

import com.torrotro.deployit.server.api.upgrade.Upgrade;

import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import nl.javadude.scannit.Scannit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Finds the upgrades on the classpath and runs them.
 */
@Component
public class UpgradeStrategy {

    private static final Logger logger = LoggerFactory.getLogger(UpgradeStrategy.class);

    public Set<Class<? extends Upgrade>> findApplicableUpgradeTypes() {
        return Scannit.getInstance().getSubTypesOf(Upgrade.class).stream()
                .filter(c -> !c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
                .collect(Collectors.toSet());
    }

    /**
     * Runs the upgrades in list order; the first failure propagates and stops the rest.
     */
    public void doUpgrades(List<Upgrade> upgrades) {
        for (Upgrade upgrade : upgrades) {
            logger.info("Running upgrade [{}]", upgrade);
            upgrade.doUpgrade();
        }
    }
}
