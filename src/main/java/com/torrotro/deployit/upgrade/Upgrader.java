/*
 * Collects components and their Upgrade instances, then, for each component in insertion order,
 * reads its stored repository version, selects the applicable upgrades and runs them version by
 * version through the UpgradeStrategy, storing each version reached. Work is set up either with
 * addComponent and addUpgrade before applyUpgrades, or by autoUpgrade from registered plugins and
 * discovered upgrade classes. Discovered classes are instantiated against the context given to
 * setApplicationContext. Unless forceUpgrades is set, the console user must confirm once before
 * the first upgrade runs.
 */
package com.torrotro.deployit.upgrade;

import com.torrotro.deployit.booter.local.PluginVersions;
import com.torrotro.deployit.event.EventBusHolder;
import com.torrotro.deployit.event.ShutdownEvent;
import com.torrotro.deployit.server.api.upgrade.Upgrade;
import com.torrotro.deployit.server.api.upgrade.Version;
import com.torrotro.xlplatform.upgrade.RepositoryVersionService;
import com.torrotro.xlplatform.upgrade.UpgraderHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Utility for running repository upgrades of components programmatically on top of a Spring context.
 */
public class Upgrader implements ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(Upgrader.class);
	/**
	 * Insertion-ordered, so components are upgraded in the order added; adding the same name twice
	 * keeps its first position.
	 */
	private final Set<String> components = new LinkedHashSet<>();
	private final String COMPONENT_DEPLOYIT = "deployit";
	private final Map<String, List<Upgrade>> upgrades = new HashMap<>();

	private final boolean forceUpgrades;
	private ApplicationContext applicationContext;
	private final UpgradeStrategy upgradeStrategy;
	/**
	 * Set once the user has confirmed or forceUpgrades skipped the prompt, so later components are
	 * not asked again.
	 */
	private boolean questionAsked = false;
	private final RepositoryVersionService repositoryVersionService;


	public Upgrader(UpgradeStrategy upgradeStrategy, boolean forceUpgrades, RepositoryVersionService repositoryVersionService) {
		this.upgradeStrategy = upgradeStrategy;
		this.forceUpgrades = forceUpgrades;
		this.repositoryVersionService = repositoryVersionService;
	}

	/**
	 * Add a component to be upgraded.
	 *
	 * @param component component to be upgraded
	 */
	public void addComponent(String component) {
		components.add(component);
	}

	/**
	 * Add an upgrade to be executed.
	 *
	 * @param upgrade upgrade to be executed
	 */
	public void addUpgrade(Upgrade upgrade) {
		String component = upgrade.upgradeVersion().getComponent();
		// Registers the component too, so applyUpgrades visits it even if addComponent was never
		// called for it.
		addComponent(component);
		upgrades.computeIfAbsent(component, c -> new ArrayList<>()).add(upgrade);
	}

	/**
	 * Run upgrades for the previously configured components and upgrades.
	 */
	public void applyUpgrades() {
		components.forEach(this::upgradeComponent);
	}

	/**
	 * Scan for upgrades and apply them.
	 */
	public void autoUpgrade() {
		// Puts "deployit" ahead of every other plugin, because the comparator ranks an entry first
		// when it equals that name and the other does not.
		PluginVersions.getRegisteredPlugins().stream()
				.sorted((left, right) -> Boolean.compare(COMPONENT_DEPLOYIT.equals(right), COMPONENT_DEPLOYIT.equals(left)))
				.forEach(components::add);
		// Appends discovered upgrades to any added earlier through addUpgrade rather than
		// replacing them.
		findUpgrades().forEach((c,l)-> upgrades.computeIfAbsent(c, i -> new ArrayList<>()).addAll(l));
		applyUpgrades();
	}

	@SuppressWarnings("WeakerAccess")
	public Version getComponentVersion(String component) {
		return repositoryVersionService.readVersionOfComponent(component);
	}

	void upgradeComponent(String component) {
		logger.debug("Checking component [{}] for upgrades", component);

		Version componentVersion;
		// A stored version that cannot be read fails here, and the component is logged and skipped
		// instead of stopping the whole run.
		try {
			componentVersion = getComponentVersion(component);
		} catch(RuntimeException re){
			logger.warn(String.format("Component [%s] has an invalid version -- skipping upgrade", component), re);
			return;
		}

		// No stored version means the component was never initialized, so there is nothing to
		// upgrade.
		if (componentVersion == null) {
			logger.debug("Skipping upgrade of component {} as it is not registered", component);
			return;
		}

		logger.debug("Component [{}] has version [{}] in the repository", component, componentVersion);

		List<Upgrade> componentUpgrades = Optional.ofNullable(upgrades.get(component)).orElse(new ArrayList<>());
		List<Upgrade> applicableUpgrades = UpgraderHelper.filterApplicable(componentUpgrades, componentVersion);

		// A component at version 0 was just created, so no upgrades run; its version is set
		// directly to the newest applicable upgrade version, or failing that to the version
		// reported by the plugin.
		if (componentVersion.isVersion0()) {
			Version versionOfComponent = UpgraderHelper.findRecentVersion(applicableUpgrades, component);
			if (versionOfComponent == null && PluginVersions.getVersionFor(component) != null) {
				versionOfComponent = Version.valueOf(component, PluginVersions.getVersionFor(component));
			}
			repositoryVersionService.storeVersionOfComponent(versionOfComponent);
			logger.debug("Setting version [{}] for component [{}]", versionOfComponent, component);
		} else if (!applicableUpgrades.isEmpty()) {
			logger.info("Checked component [{}] which is at version [{}] -> Found upgrades to run: {}", component, componentVersion, applicableUpgrades);
			// Confirmation is asked only when there is real work, and before any upgrade of this
			// component runs.
			askForUpgrade();
			applyUpgrades(applicableUpgrades);
		}
	}

	public void askForUpgrade() {
		if (questionAsked) return;

		if (!forceUpgrades) {
			logger.warn("Ensure that you're running in 'interactive' mode and look at your console to continue the upgrade process.");
			final String NL = System.lineSeparator();
            logger.info("Upgraders need to be run, asking user to confirm.");
            String msg = NL
                    + "*** WARNING ***" + NL
                    + "We detected that we need to upgrade your repository" + NL
                    + "Before continuing we suggest you backup your repository in case the upgrade fails." + NL
                    + "Please ensure you have 'INFO' level logging configured." + NL
                    + "Please enter 'yes' if you want to continue [no]: ";
            System.out.print(msg);
            String response = read();
            // Anything but "yes" in any letter case, including end of input, shuts down and aborts
            // via the exception, leaving the flag unset.
            if (!"yes".equalsIgnoreCase(response)) {
				logger.error("Did not receive an affirmative response on running upgrades, shutting down.");
				EventBusHolder.publish(new ShutdownEvent());
				throw new UpgradeRejectedException("Did not receive an affirmative response on running upgrades, shutting down.");
            }
			logger.info("User response was: {}", response);
		}
		questionAsked=true;
	}

	private void applyUpgrades(List<Upgrade> applicableUpgrades) {
		// A TreeSet orders distinct versions by Version's natural ordering, so for upgrades at
		// 1.2.0, 1.1.0 and 1.2.0 it runs the single 1.1.0 upgrade first, then both 1.2.0 ones.
		Set<Version> versions = applicableUpgrades.stream().map(Upgrade::upgradeVersion).collect(Collectors.toCollection(TreeSet::new));
		Map<Version, List<Upgrade>> versionToUpgradeMap = new HashMap<>();
		applicableUpgrades.forEach(u-> versionToUpgradeMap.computeIfAbsent(u.upgradeVersion(), v->new ArrayList<>()).add(u));
		// Each version is stored right after its upgrades run, so a failure partway leaves the
		// repository recorded at the last version completed.
		for (Version version : versions) {
			updateVersion(version, versionToUpgradeMap.get(version));
 		}
	}

	protected void updateVersion(Version version, List<Upgrade> upgrades) {
		logger.info("Upgrading to version [{}]", version);
		upgradeStrategy.doUpgrades(upgrades);
		repositoryVersionService.storeVersionOfComponent(version);
	}

	public Map<String, List<Upgrade>> findUpgrades() {
		Set<Class<? extends Upgrade>> upgradeClasses = upgradeStrategy.findApplicableUpgradeTypes();
		Set<Upgrade> allUpgrades = UpgraderHelper.instantiateClasses(upgradeClasses, applicationContext);
		logger.debug("Found the following upgrades: [{}]", allUpgrades);

		Map<String, List<Upgrade>> byComponent = new HashMap<>();
		// Groups each instantiated upgrade under the component named in its target version.
		allUpgrades.forEach(u -> byComponent.computeIfAbsent(u.upgradeVersion().getComponent(), c -> new ArrayList<>()).add(u));
		return byComponent;
	}

	protected String read() {
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line = stdin.readLine();
			// End of input yields null, which askForUpgrade treats as a refusal.
			if (line == null) {
				return null;
			} else {
				return line.trim();
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

}
