package com.torrotro.deployit.upgrade;

/**
 * Thrown when the user does not agree to run the repository upgrades.
 */
public class UpgradeRejectedException extends RuntimeException {

    public UpgradeRejectedException(String message) {
        super(message);
    }
}
