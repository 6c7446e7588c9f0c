/*
 * Holds one process-wide server mode, RUNNING at start, which the two Spring event listeners
 * switch between RUNNING and MAINTENANCE for callers of getCurrentMode.
 */
package com.torrotro.deployit;

import com.torrotro.deployit.engine.spi.event.MaintenanceStartEvent;
import com.torrotro.deployit.engine.spi.event.MaintenanceStopEvent;

import org.springframework.context.event.EventListener;

/**
 * The mode the server runs in, switched by the maintenance events.
 */
public class ServerState {

    private static final ServerState INSTANCE = new ServerState();

    /**
     * volatile, so a mode set by an event-handling thread is seen by readers on other threads
     * without locking.
     */
    private volatile Mode currentMode = Mode.RUNNING;

    public static ServerState getInstance() {
        return INSTANCE;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    @EventListener
    public void onMaintenanceStart(MaintenanceStartEvent event) {
        currentMode = Mode.MAINTENANCE;
    }

    @EventListener
    public void onMaintenanceStop(MaintenanceStopEvent event) {
        currentMode = Mode.RUNNING;
    }

    public enum Mode {
        RUNNING, MAINTENANCE
    }
}
