// Stand-in for the licence check: there is no licence server here, so a reload is always refused.
package com.torrotro.license.service;

public class LicenseService {

    public void reload() {
        throw new IllegalStateException("The licence cannot be reloaded: no licence server is available");
    }
}
