/*
 * Declares the beans that DeployServer's context needs beyond those found by scanning
 * com.torrotro. These are an H2-backed JdbcTemplate, the upgrader, settings holders, the license,
 * work-dir and Crowd beans, and the HTTP Basic security chain that DeployServer mounts as a
 * servlet filter. Values written as ${...} come in through @Value, while the rest are read from
 * the Environment, whose first source is deployit.conf. Static permission state is set up as a
 * side effect of creating this configuration.
 */
package com.torrotro.deployit;

import com.atlassian.crowd.integration.http.CrowdHttpAuthenticator;
import com.atlassian.crowd.integration.springsecurity.user.CrowdUserDetailsService;
import com.atlassian.crowd.service.client.CrowdClient;
import com.torrotro.deployit.core.rest.api.MetadataServiceImpl;
import com.torrotro.deployit.core.rest.util.RepositoryHelper;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.repository.WorkDirContext;
import com.torrotro.deployit.security.PermissionEnforcer;
import com.torrotro.deployit.security.authentication.XLCrowdAuthenticationProvider;
import com.torrotro.deployit.security.authentication.viewas.CrowdViewAsAuthenticationFinder;
import com.torrotro.deployit.security.permission.PermissionHandler;
import com.torrotro.deployit.security.permission.PlatformPermissions;
import com.torrotro.deployit.upgrade.UpgradeStrategy;
import com.torrotro.deployit.upgrade.Upgrader;
import com.torrotro.license.service.LicenseService;
import com.torrotro.xlplatform.upgrade.RepositoryVersionService;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.access.ExceptionTranslationFilter;
import org.springframework.security.web.access.intercept.AuthorizationFilter;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;
import org.springframework.security.authorization.AuthenticatedAuthorizationManager;

/**
 * The server's beans. Settings come from deployit.properties (through DecodingPropertyPlaceholderConfigurer, for
 * ${...}) and from deployit.conf (HOCON, in the environment).
 */
@Configuration
@ComponentScan("com.torrotro")
@Import({RepositoryHelper.class, MetadataServiceImpl.class})
public class DeployServerConfiguration {

    // Gives the beans below the merged property sources, with deployit.conf searched first.
    @Autowired
    private Environment environment;

    // Spring calls this injection method once while setting up the configuration bean; it sets
    // static state in PlatformPermissions and PermissionHandler rather than defining a bean.
    @Autowired
    public void initPermissions(PermissionEnforcer permissionEnforcer) {
        PlatformPermissions.init();
        PermissionHandler.setPermissionEnforcer(permissionEnforcer);
    }

    @Bean
    public JdbcTemplate jdbcTemplate(@Value("${repository.dir}") File repositoryDir) {
        // The H2 database is a file named repository inside repository.dir, resolved to an
        // absolute path so that it does not depend on the working directory.
        DataSource dataSource = new DriverManagerDataSource("jdbc:h2:file:" + new File(repositoryDir, "repository").getAbsolutePath(), "sa", "");
        // The schema script runs against the data source before the template is returned, on every
        // start.
        new ResourceDatabasePopulator(new ClassPathResource("com/torrotro/deployit/repository-schema.sql")).execute(dataSource);
        return new JdbcTemplate(dataSource);
    }

    @Bean
    public Upgrader upgrader(UpgradeStrategy upgradeStrategy, RepositoryVersionService repositoryVersionService) {
        // deploy.upgrade.force defaults to false when no property source defines it.
        return new Upgrader(upgradeStrategy, environment.getProperty("deploy.upgrade.force", Boolean.class, false), repositoryVersionService);
    }

    @Bean
    public List<Type> allowedConvertibleTypes() {
        // A missing key yields an empty list, so no types are allowed; each element is parsed as a
        // type name through its text form.
        List<?> names = environment.getProperty("deploy.convertible-types", List.class, List.of());
        return names.stream().map(name -> Type.valueOf(name.toString())).collect(Collectors.toList());
    }

    @Bean
    public ServerConfiguration serverConfiguration() {
        return new ServerConfiguration(environment.getProperty("deploy.server.url"));
    }

    @Bean
    public ServerState serverState() {
        // The bean is the JVM-wide singleton, so the maintenance-event listeners that Spring
        // registers on it change the same object that ServerState.getInstance() callers read.
        return ServerState.getInstance();
    }

    @Bean
    public LicenseService licenseService() {
        return new LicenseService();
    }

    @Bean
    public WorkDirContext workDirContext(@Value("${work.dir}") File workDir) {
        return new WorkDirContext(workDir);
    }

    @Bean
    public CrowdClient crowdClient() {
        // The users file path comes from deploy.crowd.users-file in the environment.
        return new CrowdClient(new File(environment.getProperty("deploy.crowd.users-file")));
    }

    @Bean
    public CrowdUserDetailsService crowdUserDetailsService(CrowdClient crowdClient) {
        return new CrowdUserDetailsService(crowdClient);
    }

    @Bean
    public CrowdViewAsAuthenticationFinder crowdViewAsAuthenticationFinder(CrowdUserDetailsService crowdUserDetailsService) {
        return new CrowdViewAsAuthenticationFinder(crowdUserDetailsService);
    }

    /**
     * HTTP Basic for every request: the built-in admin (ROLE_ADMIN), then the users of the sign-in service.
     */
    @Bean
    public FilterChainProxy springSecurityFilterChain(CrowdClient crowdClient, CrowdUserDetailsService crowdUserDetailsService,
                                                      @Value("${admin.password}") String adminPassword) {
        // Checked first by the ProviderManager: the single built-in user admin with password
        // admin.password; the {noop} prefix tells Spring's delegating password encoder to compare
        // the password as plain text.
        DaoAuthenticationProvider admin = new DaoAuthenticationProvider();
        admin.setUserDetailsService(new InMemoryUserDetailsManager(
                User.withUsername("admin").password("{noop}" + adminPassword).authorities(PermissionEnforcer.ROLE_ADMIN).build()));
        // Consulted after the admin provider when that one does not authenticate the request.
        XLCrowdAuthenticationProvider crowd = new XLCrowdAuthenticationProvider(crowdClient, new CrowdHttpAuthenticator(crowdClient), crowdUserDetailsService);
        BasicAuthenticationEntryPoint entryPoint = new BasicAuthenticationEntryPoint();
        entryPoint.setRealmName("Deploy server");
        // Every request passes through three filters in order: Basic credential parsing, then
        // translation of access failures into a Basic challenge from the entry point, then a check
        // that the request is authenticated. A request without credentials therefore gets a 401
        // with realm Deploy server.
        return new FilterChainProxy(new DefaultSecurityFilterChain(AnyRequestMatcher.INSTANCE,
                new BasicAuthenticationFilter(new ProviderManager(admin, crowd), entryPoint),
                new ExceptionTranslationFilter(entryPoint),
                new AuthorizationFilter(AuthenticatedAuthorizationManager.authenticated())));
    }
}
