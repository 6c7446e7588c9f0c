package com.torrotro.deployit.engine.spi.event;

/**
 * The server is stopping.
 */
public class SystemStoppedEvent {
}
