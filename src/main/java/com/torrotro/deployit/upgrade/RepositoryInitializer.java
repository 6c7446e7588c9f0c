package com.torrotro.deployit.upgrade;

import com.torrotro.deployit.booter.local.PluginVersions;
import com.torrotro.deployit.server.api.upgrade.RepositoryInitialization;
import com.torrotro.deployit.server.api.upgrade.Version;
import com.torrotro.xlplatform.upgrade.RepositoryVersionService;
import com.torrotro.xlplatform.upgrade.UpgraderHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Creates new repository entries for components as necessary.  The component itself only needs to be registered
 * through the use of a booter plugin.  If a component is installed and has no repository entry then it will
 * automatically be configured when {@link #initializeComponents()} is called.
 * <p/>
 * To configure a component, use {@link RepositoryInitialization} to build out the necessary configuration, and
 * Springify your implementation.  This will be run when the repository is created for the first time or when
 * a new component is configured through a plugin application.
 */
@Component
public class RepositoryInitializer implements IRepositoryInitializer, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(RepositoryInitializer.class);

	private ApplicationContext context;
	private final InitializationStrategy initializationStrategy;
	private final RepositoryVersionService repositoryVersionService;

	@Autowired
	public RepositoryInitializer(InitializationStrategy initializationStrategy, RepositoryVersionService repositoryVersionService) {
		this.initializationStrategy = initializationStrategy;
		this.repositoryVersionService = repositoryVersionService;
	}

	/**
	 * Scan for initializations and run them for each registered component that has no version yet.  Initializations
	 * are run through the initialization strategy, ordered by their class name.
	 */
	public void initializeComponents() {
		// Initializations are found and grouped once, and stored versions are read once, so every
		// component is checked against the same snapshot.
		Map<String, List<RepositoryInitialization>> initializations = getInitializations();
		Map<String, String> versions = repositoryVersionService.getAllComponentVersions();

		for (String component : getRegisteredPlugins()) {
			initializeComponent(component, versions, initializations);
		}
	}

	private void initializeComponent(String component, Map<String, String> versions, Map<String, List<RepositoryInitialization>> initializations) {
        // The stored version is parsed only to validate it. A component whose version cannot be
        // parsed is logged and skipped, not initialized again.
        String componentVersion = versions.get(component);
		try {
			if (componentVersion != null) {
				Version.valueOf(component, componentVersion);
			}
		} catch(RuntimeException e){
			logger.warn(String.format("Component [%s] has an invalid version", component), e);
			return;
		}

		// A missing version means the component was never initialized. 0.0.0 is stored even when
		// there are no initializations, so the next start skips it. If an initialization throws,
		// nothing is stored and it is retried next time.
		if (componentVersion == null) {
			doInitializeComponent(component, initializations);
			repositoryVersionService.storeVersionOfComponent(Version.valueOf(component, "0.0.0"));
		} else {
			logger.debug("Component {} is already initialized", component);
		}
	}

	private void doInitializeComponent(String component, Map<String, List<RepositoryInitialization>> initializations) {
		List<RepositoryInitialization> componentInitializations = initializations.get(component);
		if (componentInitializations != null && !componentInitializations.isEmpty()) {
			List<RepositoryInitialization> sortedInitializations = new ArrayList<>(componentInitializations);
			sortedInitializations.sort(Comparator.comparing(o -> o.getClass().getSimpleName()));
			logger.info("Initializing repository for component [{}] using: {}", component, sortedInitializations);
			initializationStrategy.doInitializations(sortedInitializations);
		}
	}

	private Map<String, List<RepositoryInitialization>> getInitializations() {
		Collection<RepositoryInitialization> allInitializations = findAndInstantiateApplicableInitializers();
		logger.debug("Found the following initializations: [{}]", allInitializations);
		Map<String, List<RepositoryInitialization>> map = new HashMap<>();
		for(RepositoryInitialization init: allInitializations){
			// Initializations are grouped by the component they declare. Those for components that
			// are not registered plugins never run.
			map.computeIfAbsent(init.getComponent(), i -> new ArrayList<>()).add(init);
		}
		return map;
	}

	/**
	 * This needs the application context, so it only works after Spring has called
	 * setApplicationContext.
	 */
	Collection<RepositoryInitialization> findAndInstantiateApplicableInitializers() {
		Set<Class<? extends RepositoryInitialization>> initializerClasses = initializationStrategy.findApplicableInitializerTypes();
		return UpgraderHelper.instantiateClasses(initializerClasses, context);
	}

	Set<String> getRegisteredPlugins() {
		return PluginVersions.getRegisteredPlugins();
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.context = applicationContext;
	}
}
