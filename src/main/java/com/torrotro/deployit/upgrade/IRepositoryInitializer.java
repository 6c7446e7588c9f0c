package com.torrotro.deployit.upgrade;

/**
 * When adding a new component, that component needs an initial setup to be installed in the repository.  This needs
 * to be performed when the node first starts up.  To perform this, implementations that use this interface should
 * be Spring components that have a public #initializeComponents method.  From here the relevant component
 * initialization code can be run.
 */
public interface IRepositoryInitializer {
    /**
     * Performs the initial repository setup for components. It is expected to run at node startup,
     * as the interface comment describes.
     */
    public void initializeComponents();
}
