package com.torrotro.deployit.upgrade;

import com.torrotro.deployit.server.api.upgrade.RepositoryInitialization;

import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import nl.javadude.scannit.Scannit;

import org.springframework.stereotype.Component;

/**
 * Finds the repository initializations on the classpath and runs them.
 */
@Component
public class InitializationStrategy {

    public Set<Class<? extends RepositoryInitialization>> findApplicableInitializerTypes() {
        return Scannit.getInstance().getSubTypesOf(RepositoryInitialization.class).stream()
                .filter(c -> !c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
                .collect(Collectors.toSet());
    }

    /**
     * Runs the initializations in list order; the first failure propagates and stops the rest.
     */
    public void doInitializations(List<RepositoryInitialization> initializations) {
        initializations.forEach(RepositoryInitialization::doInitialize);
    }
}
