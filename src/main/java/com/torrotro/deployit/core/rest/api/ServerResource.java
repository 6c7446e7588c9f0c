/*
 * Implements administrative server operations. Shutdown, maintenance mode, repository garbage
 * collection and license reload require ADMIN and mostly publish events on the event bus for other
 * components to act on. It also reports the server mode and release info, serves product logos,
 * and sets the "view as" user or roles held in a shared ViewAsData object.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.ServerConfiguration;
import com.torrotro.deployit.booter.local.PluginVersions;
import com.torrotro.deployit.core.rest.secured.AbstractSecuredResource;
import com.torrotro.deployit.engine.api.ServerService;
import com.torrotro.deployit.engine.api.dto.ServerInfo;
import com.torrotro.deployit.engine.api.dto.ServerPluginInfo;
import com.torrotro.deployit.engine.api.dto.ServerState;
import com.torrotro.deployit.engine.spi.event.LicenseReloadCollectedEvent;
import com.torrotro.deployit.engine.spi.event.MaintenanceStartEvent;
import com.torrotro.deployit.engine.spi.event.MaintenanceStopEvent;
import com.torrotro.deployit.engine.spi.event.RepositoryGarbageCollectedEvent;
import com.torrotro.deployit.engine.spi.event.SystemStoppedEvent;
import com.torrotro.deployit.engine.spi.exception.DeployitException;
import com.torrotro.deployit.event.EventBusHolder;
import com.torrotro.deployit.event.ShutdownEvent;
import com.torrotro.deployit.security.RoleService;
import com.torrotro.deployit.security.authentication.viewas.ViewAsAuthenticationFinder;
import com.torrotro.deployit.security.authentication.viewas.ViewAsData;
import com.torrotro.deployit.security.permission.PlatformPermissions;
import com.torrotro.license.service.LicenseService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.security.core.Authentication;

public abstract class ServerResource extends AbstractSecuredResource implements ServerService {


    private final LicenseService licenseService;

    private final List<ViewAsAuthenticationFinder> viewAsAuthenticationFinders;

    private final RoleService roleService;
    private final ServerConfiguration serverConfiguration;
    /**
     * Package-private and mutable, unlike the other fields; every viewAs call overwrites its user
     * and roles.
     */
    ViewAsData viewAsData;

    /**
     * Maps a product key to a logo file name and is built once in the constructor.
     */
    private final Map<String, String> productLogos;

    public ServerResource(LicenseService licenseService,
                          List<ViewAsAuthenticationFinder> viewAsAuthenticationFinders,
                          RoleService roleService,
                          ServerConfiguration serverConfiguration,
                          ViewAsData viewAsData) {
        this.licenseService = licenseService;
        this.viewAsAuthenticationFinders = viewAsAuthenticationFinders;
        this.roleService = roleService;
        this.serverConfiguration = serverConfiguration;
        this.viewAsData = viewAsData;
        this.productLogos = getProductLogosMap();
    }

    /**
     * Returns the process id as soon as the helper thread is started; nothing here waits for the
     * stop events to be handled.
     */
    public Long shutdown() {
        checkPermission(PlatformPermissions.ADMIN);
        final Long pid = ProcessHandle.current().pid();

        //Shutting down the process in a different thread after sending process' PID to REST client
        Thread t = new Thread(() -> {
            try {
                //Waiting 1 second to let the response back to REST client that server is going to shut down
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } finally {
                // Publishing sits in finally, so both events are still sent when the wait is
                // interrupted, after the interrupt flag has been restored.
                EventBusHolder.publish(new SystemStoppedEvent());
                EventBusHolder.publish(new ShutdownEvent());
            }
        });
        t.start();
        return pid;
    }

    public void startMaintenance() {
        checkPermission(PlatformPermissions.ADMIN);
        EventBusHolder.publish(new MaintenanceStartEvent());
    }

    @Override
    public void stopMaintenance() {
        checkPermission(PlatformPermissions.ADMIN);
        EventBusHolder.publish(new MaintenanceStopEvent());
    }

    @Override
    public ServerState getState() {
        // Reads the mode from the process-wide server state singleton and copies its string form
        // into a new DTO.
        final String currentMode = 
        		com.torrotro.deployit.ServerState.getInstance().getCurrentMode().toString();
        final ServerState state = new ServerState();
        state.setCurrentMode(currentMode);
        return state;
    }

    /**
     * The version comes from release.properties on the classpath, and each registered plugin is
     * listed with its version. A failure to read that file is rethrown as DeployitException.
     */
    public ServerInfo getInfo() {
        ClassPathResource resource = new ClassPathResource("com/torrotro/deployit/release.properties");
        Properties release = new Properties();
        try (InputStream in = resource.getInputStream()) {
            release.load(in);
            ServerInfo si = new ServerInfo();
            si.setVersion(release.getProperty("version"));
            si.setServerUrl(serverConfiguration.getServerUrl());
            for (String plugin : PluginVersions.getRegisteredPlugins()) {
                si.getPluginsInfo().add(new ServerPluginInfo(plugin, PluginVersions.getVersionFor(plugin)));
            }

            return si;
        } catch (IOException e) {
            throw new DeployitException(e);
        }
    }

    @Override
    public void logout() {
        //nothing special here
    }

    /**
     * Passing a username together with a non-empty role list is rejected. Both settings are
     * cleared before one is applied, so a call with neither resets view-as. A non-empty username
     * is resolved through the finders; otherwise the named roles are taken from the existing
     * roles, and names that match no role are skipped without error.
     */
    public void viewAs(String username, List<String> roles) {
        checkPermission(PlatformPermissions.ADMIN);
        if (username != null && roles != null && !roles.isEmpty()) {
            throw new RuntimeException("Use the View As feature with either username or roles");
        }
        viewAsData.setUser(null);
        viewAsData.setRoles(null);
        if (username != null && !username.equals("")) {
            viewAsData.setUser(authenticateViewAs(username));
        } else if (roles != null && !roles.isEmpty()) {
            viewAsData.setRoles(roleService.getRoles().stream().filter(r-> roles.contains(r.getName())).collect(Collectors.toList()));
        }
    }

    /**
     * Asks each finder in list order and takes the first non-null authentication. If no finder
     * knows the user, a RuntimeException is thrown, and view-as stays cleared by the caller.
     */
    private Authentication authenticateViewAs(String username) {
        for (ViewAsAuthenticationFinder viewAsAuthentication : viewAsAuthenticationFinders) {
            Authentication authentication = viewAsAuthentication.search(username);
            if (authentication != null) {
                return authentication;
            }
        }
        throw new RuntimeException("Unknown user: '" + username + "'.");
    }

    public void gc() {
        checkPermission(PlatformPermissions.ADMIN);
        EventBusHolder.publish(new RepositoryGarbageCollectedEvent());
    }

    @Override
    public void licenseReload() {
        checkPermission(PlatformPermissions.ADMIN);
        // The reload runs before the event is published, so an exception from it means no event is
        // sent.
        licenseService.reload();
        EventBusHolder.publish(new LicenseReloadCollectedEvent());
    }

    @Override
    public Response getLogo(String productName){
        // Only the keys in productLogos are served; any other name gets 404 without touching the
        // file system.
        String logoFileName = productLogos.get(productName);
        if (logoFileName == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        try{
            // A file with that name under conf, relative to the working directory, takes
            // precedence over the bundled copy under web/icons on the classpath.
            File logo = Paths.get("conf", logoFileName).toFile();
            InputStream is;
            if(logo.exists()){
                is = new FileInputStream(logo);
            } else{
                is = getClass().getClassLoader().getResourceAsStream("web/icons/"+ logoFileName);
            }

            // If neither source exists, the stream is null and the method falls through to 404; a
            // read error is swallowed with the same result.
            if (is != null) {
                try {
                    // Read the content now, the stream is closed before the response is written
                    byte[] content = IOUtils.toByteArray(is);
                    StreamingOutput output = stream -> {
                        stream.write(content);
                    };
                    // The content type is fixed to image/svg+xml whatever the file holds.
                    return Response.ok(output, "image/svg+xml").build();
                } finally {
                    is.close();
                }
            }
        } catch (IOException ignore){}

        return Response.status(Response.Status.NOT_FOUND).build();
    }
    
    private Map<String, String> getProductLogosMap(){
        Map<String, String> productLogos = new HashMap<>();
        productLogos.put("xl-deploy","xl-deploy-logo.svg");
        productLogos.put("xl-release","Digital-ai-Release.svg");
        return productLogos;
    }
}
