package com.torrotro.deployit.engine.spi.event;

/**
 * The licence was reloaded.
 */
public class LicenseReloadCollectedEvent {
}
