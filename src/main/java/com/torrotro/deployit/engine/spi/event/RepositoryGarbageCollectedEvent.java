package com.torrotro.deployit.engine.spi.event;

/**
 * A garbage collection of the repository was asked for.
 */
public class RepositoryGarbageCollectedEvent {
}
