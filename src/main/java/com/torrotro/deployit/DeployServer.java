/*
 * Boots the type system, builds a Spring context from deployit.properties and deployit.conf,
 * prepares and upgrades the repository, and serves the REST resources found in that context over
 * Undertow. start must run first: it fills the context from which serve reads its providers,
 * resources and security filter, and it sets the http field that stop shuts down. stop is called
 * both by callers and by the context's ShutdownEvent listener, and it tolerates repeated calls.
 */
package com.torrotro.deployit;

import com.torrotro.deployit.core.rest.api.MetadataServiceImpl;
import com.torrotro.deployit.event.ShutdownEvent;
import com.torrotro.deployit.plugin.api.reflect.DescriptorRegistry;
import com.torrotro.deployit.spring.DecodingPropertyPlaceholderConfigurer;
import com.torrotro.deployit.spring.HoconConfigPropertySource;
import com.torrotro.deployit.upgrade.RepositoryInitializer;
import com.torrotro.deployit.upgrade.UpgradeRejectedException;
import com.torrotro.deployit.upgrade.Upgrader;
import com.torrotro.xltype.serialization.xstream.XStreamReaderWriter;
import com.typesafe.config.ConfigFactory;

import java.io.File;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.ws.rs.ext.Provider;

import io.undertow.Undertow;
import io.undertow.servlet.api.DeploymentInfo;
import io.undertow.servlet.api.FilterInfo;
import io.undertow.servlet.util.ImmediateInstanceFactory;
import nl.javadude.scannit.Configuration;
import nl.javadude.scannit.Scannit;
import nl.javadude.scannit.scanner.FieldAnnotationScanner;
import nl.javadude.scannit.scanner.MethodAnnotationScanner;
import nl.javadude.scannit.scanner.SubTypeScanner;
import nl.javadude.scannit.scanner.TypeAnnotationScanner;

import org.jboss.resteasy.plugins.server.undertow.UndertowJaxrsServer;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Controller;

/**
 * Starts the server: settings from the conf folder, the repository, its initialization and upgrades, then the REST
 * API over HTTP at /deployit. A ShutdownEvent stops it.
 */
public class DeployServer {

    private static final Logger logger = LoggerFactory.getLogger(DeployServer.class);

    /**
     * Created with the object and filled only by start, then closed by stop; a
     * GenericApplicationContext can be refreshed only once, so each instance can be started once.
     */
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    /**
     * Null until serve runs, and null again after stop.
     */
    private UndertowJaxrsServer http;

    public static void main(String[] args) {
        try {
            new DeployServer().start(new File(args.length > 0 ? args[0] : "conf"));
        } catch (UpgradeRejectedException e) {
            // An upgrade refused during start ends the process with exit code 1; any other failure
            // propagates out of main.
            System.exit(1);
        }
    }

    /**
     * Scans the classpath below com.torrotro and reads the configuration item types found there.
     */
    public static void bootTypeSystem() {
        // Scannit is booted at most once per JVM, so a second start in the same process reuses the
        // first scan, while DescriptorRegistry.boot still runs each time.
        if (!Scannit.isBooted()) {
            Scannit.boot(Configuration.config()
                    .with(new SubTypeScanner(), new TypeAnnotationScanner(), new MethodAnnotationScanner(), new FieldAnnotationScanner())
                    .scan("com.torrotro"));
        }
        DescriptorRegistry.boot();
    }

    public AnnotationConfigApplicationContext start(File confDir) {
        bootTypeSystem();
        DecodingPropertyPlaceholderConfigurer settings = new DecodingPropertyPlaceholderConfigurer();
        settings.setLocation(new FileSystemResource(new File(confDir, "deployit.properties")));
        context.addBeanFactoryPostProcessor(settings);
        // Added first, so deployit.conf values take precedence over every other property source in
        // the environment.
        context.getEnvironment().getPropertySources().addFirst(
                new HoconConfigPropertySource("deployit.conf", ConfigFactory.parseFile(new File(confDir, "deployit.conf")).resolve()));
        context.addApplicationListener(event -> {
            // Only a ShutdownEvent published as a plain payload object triggers stop; other events
            // are ignored.
            if (event instanceof PayloadApplicationEvent && ((PayloadApplicationEvent<?>) event).getPayload() instanceof ShutdownEvent) {
                stop();
            }
        });
        context.register(DeployServerConfiguration.class);
        context.refresh();

        // The repository is initialized and upgraded before the HTTP listener opens, so no request
        // reaches it before that.
        context.getBean(RepositoryInitializer.class).initializeComponents();
        context.getBean(Upgrader.class).autoUpgrade();
        // http.port is resolved through the bean factory's embedded value resolvers after refresh;
        // a non-numeric value makes parseInt throw, and no listener starts.
        serve(Integer.parseInt(context.getBeanFactory().resolveEmbeddedValue("${http.port}")));
        return context;
    }

    private void serve(int port) {
        ResteasyDeployment deployment = new ResteasyDeployment();
        try {
            deployment.getProviders().add(new XStreamReaderWriter());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Beans annotated @Provider, such as the exception mapper and the work-dir interceptor,
        // become JAX-RS providers, and @Controller beans become resources.
        deployment.getProviders().addAll(context.getBeansWithAnnotation(Provider.class).values());
        deployment.getResources().addAll(context.getBeansWithAnnotation(Controller.class).values());
        deployment.getResources().add(context.getBean(MetadataServiceImpl.class));
        // The name matches the springSecurityFilterChain bean method in DeployServerConfiguration.
        Filter security = context.getBean("springSecurityFilterChain", Filter.class);

        http = new UndertowJaxrsServer();
        // Resources are mounted at the deployment root under the context path /deployit, so
        // ServerService, for example, answers at /deployit/server/...; the security filter is
        // mapped to every path for plain requests, so each REST call passes HTTP Basic
        // authentication first.
        DeploymentInfo deploymentInfo = http.undertowDeployment(deployment, "/")
                .setContextPath("/deployit")
                .setDeploymentName("deployit")
                .setClassLoader(getClass().getClassLoader())
                .addFilter(new FilterInfo("security", Filter.class, new ImmediateInstanceFactory<>(security)))
                .addFilterUrlMapping("security", "/*", DispatcherType.REQUEST);
        http.deploy(deploymentInfo);
        // The listener binds to localhost only.
        http.start(Undertow.builder().addHttpListener(port, "localhost"));
        logger.info("Server started on http://localhost:{}/deployit", port);
    }

    public synchronized void stop() {
        // Each part is shut down only if it is still running, so a repeated call only logs.
        if (http != null) {
            http.stop();
            http = null;
        }
        if (context.isActive()) {
            context.close();
        }
        logger.info("Server stopped");
    }
}
