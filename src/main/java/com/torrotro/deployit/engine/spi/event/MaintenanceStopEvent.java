package com.torrotro.deployit.engine.spi.event;

/**
 * The server left maintenance mode.
 */
public class MaintenanceStopEvent {
}
