package com.torrotro.deployit.repository;

import com.torrotro.deployit.checks.Checks;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;

import java.util.Optional;

public class CiRepositoryUtils {

    private static final Type APPLICATION = Type.valueOf("udm.Application");

    /**
     * The repository in use, set when it is created.
     */
    static RepositoryService repositoryService;

    /**
     * An application's name may not be taken by another application elsewhere in the repository.
     */
    public static void checkApplicationOnUniqueness(ConfigurationItem ci) {
        if (!ci.getType().instanceOf(APPLICATION)) {
            return;
        }
        Optional<ConfigurationItemData> other = repositoryService.findByName(ci.getName()).stream()
                .filter(data -> !data.getId().equals(ci.getId()) && data.getType().instanceOf(APPLICATION))
                .findFirst();
        if (other.isPresent()) {
            throw new Checks.IncorrectArgumentException("Application with name [%s] already exists at [%s]", ci.getName(), other.get().getId());
        }
    }
}
