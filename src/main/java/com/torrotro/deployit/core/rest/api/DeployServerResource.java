/*
 * Makes the ServerService endpoints reachable: the behaviour comes from ServerResource, and the
 * @Controller annotation is what lets DeployServer pick this bean up as a JAX-RS resource. Spring
 * supplies every constructor argument, and the list holds every ViewAsAuthenticationFinder bean in
 * the context.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.ServerConfiguration;
import com.torrotro.deployit.engine.api.ServerService;
import com.torrotro.deployit.security.RoleService;
import com.torrotro.deployit.security.authentication.viewas.ViewAsAuthenticationFinder;
import com.torrotro.deployit.security.authentication.viewas.ViewAsData;
import com.torrotro.license.service.LicenseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

/**
 * The server resource that the program serves.
 */
@Controller
public class DeployServerResource extends ServerResource implements ServerService {

    @Autowired
    public DeployServerResource(LicenseService licenseService, List<ViewAsAuthenticationFinder> viewAsAuthenticationFinders,
                                RoleService roleService, ServerConfiguration serverConfiguration, ViewAsData viewAsData) {
        super(licenseService, viewAsAuthenticationFinders, roleService, serverConfiguration, viewAsData);
    }
}
