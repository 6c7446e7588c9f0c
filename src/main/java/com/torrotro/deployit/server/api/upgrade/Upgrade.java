package com.torrotro.deployit.server.api.upgrade;

/**
 * An upgrade of the repository of a component to the version returned by {@link #upgradeVersion()}. Plugins extend
 * this class; instances are created through Spring, so they can be autowired.
 */
public abstract class Upgrade {

    public abstract Version upgradeVersion();

    public abstract void doUpgrade();

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
