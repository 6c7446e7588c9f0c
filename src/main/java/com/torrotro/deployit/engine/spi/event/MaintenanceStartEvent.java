package com.torrotro.deployit.engine.spi.event;

/**
 * The server entered maintenance mode.
 */
public class MaintenanceStartEvent {
}
