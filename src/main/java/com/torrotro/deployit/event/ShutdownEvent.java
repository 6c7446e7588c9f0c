package com.torrotro.deployit.event;

/**
 * Published to ask the server to shut down.
 */
public class ShutdownEvent {
}
