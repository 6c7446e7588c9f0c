package com.torrotro.deployit.server.api.upgrade;

/**
 * The initial repository setup of a component. Plugins extend this class; instances are created through Spring, so
 * they can be autowired.
 */
public abstract class RepositoryInitialization {

    public abstract String getComponent();

    public abstract void doInitialize();

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
