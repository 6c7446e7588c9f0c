package com.torrotro.deployit.core.rest.util;

import com.torrotro.deployit.checks.Checks;
import com.torrotro.deployit.engine.api.RoleService;
import com.torrotro.deployit.engine.spi.command.RepositoryBaseCommand;
import com.torrotro.deployit.engine.spi.command.UpdateCisCommand;
import com.torrotro.deployit.engine.spi.command.util.Update;
import com.torrotro.deployit.event.EventBusHolder;
import com.torrotro.deployit.plugin.api.reflect.PropertyDescriptor;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.deployit.repository.CiRepositoryUtils;
import com.torrotro.deployit.repository.RepositoryService;
import com.torrotro.deployit.security.PermissionDeniedException;
import com.torrotro.deployit.security.Permissions;
import com.torrotro.deployit.security.permission.Permission;
import com.torrotro.deployit.security.permission.PlatformPermissions;
import com.torrotro.xlplatform.coc.dto.SCMTraceabilityData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import nl.javadude.t2bus.event.strategy.ThrowingRuntimeExceptionHandlerStrategy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class RepositoryHelper {

    private RepositoryService repositoryService;
    private List<Type> allowedConvertibleTypes;
    private RoleService roleService;

    @Autowired
    public RepositoryHelper(RepositoryService repositoryService, RoleService roleService,
                            @Value("#{allowedConvertibleTypes}") List<Type> allowedConvertibleTypes) {
        this.repositoryService = repositoryService;
        this.roleService = roleService;
        this.allowedConvertibleTypes = allowedConvertibleTypes;
    }

    /**
     * Null when there is no previous CI, as on creation. The cast is unchecked, so the caller's
     * expected type must match the property kind.
     */
    private <T> T getOrNull(ConfigurationItem ci, PropertyDescriptor pd) {
        if (ci == null) {
            return null;
        }
        return (T) pd.get(ci);
    }

    private boolean hasPermission(Permission permission, String id) {
        return permission.getPermissionHandler().hasPermission(id);
    }

    /**
     * True unless both are source artifacts and the new file URI is set and differs. A null new
     * URI counts as unchanged.
     */
    public boolean isFileUriNotChanged(ConfigurationItem ci, ConfigurationItem previous) {
        if (ci instanceof SourceArtifact && previous instanceof SourceArtifact) {
            return ((SourceArtifact) ci).getFileUri() == null
                            || ((SourceArtifact) ci).getFileUri().equals(((SourceArtifact) previous).getFileUri());
        }
        return true;
    }

    public void checkIfUpdatedReadonlyProperty(final ConfigurationItem ci, final ConfigurationItem previous) {
        // Joins the names of every readonly property whose value differs, for example "a,b". Any
        // non-empty result rejects the update.
        String propertyDescriptors = ci.getType().getDescriptor().getPropertyDescriptors().stream()
                .filter(PropertyDescriptor::isReadonly)
                .filter(pd -> !pd.areEqual(ci, previous))  // Check if not unchanged
                .map(PropertyDescriptor::getName)
                .collect(Collectors.joining(","));

        if (!propertyDescriptors.isEmpty()) {
            throw new Checks.IncorrectArgumentException("Readonly properties [%s] updated. You can only set readonly properties when creating the configuration item.", propertyDescriptors);
        }
    }

    public void checkIfConvertibleType(final ConfigurationItem ci, final ConfigurationItem previous) {
        // A type change passes only when the old and new types both derive from one type in
        // allowedConvertibleTypes.
        if (!previous.getType().equals(ci.getType())) { // Check if the type of the high level CI is the same
            Predicate<Type> instanceOfAllowedType =
                    type -> previous.getType().instanceOf(type) && ci.getType().instanceOf(type);
            Checks.checkArgument(allowedConvertibleTypes.stream().anyMatch(instanceOfAllowedType),
                    "Type of the Configuration Item cannot be changed from [%s] to [%s]", previous.getType(), ci.getType());
        }
    }

    public void publishCommand(RepositoryBaseCommand event) {
        List<String> roles = roleService.listMyRoles(null, null, null);
        // The caller's name and roles travel with the command so its handlers act in the caller's
        // security context.
        event.setSecurityContext(Permissions.getAuthenticatedUserName(), roles);
        EventBusHolder.publish(event, new ThrowingRuntimeExceptionHandlerStrategy());
    }

    public List<ConfigurationItem> reloadEntities(Collection<ConfigurationItem> cis) {
        // Reads each CI again at depth 1, keeping the input order.
        return cis.stream()
                .map(ConfigurationItem::getId)
                .map(id -> repositoryService.read(id, 1))
                .collect(Collectors.toList());
    }

    /**
     * The following method checks among an updated ci all the relations (one to one, one to many, many to many).
     * If there's a linked CI updated in the relationship then it checks if the user has READ permission over the linked CI.
     *
     * @param existingCi The original CI
     * @param updatedCi The updated the CI to modify
     * @param nonReadIdAggregator the list of ids among the relations the user has not enough permissions to READ
     * @param otherCiIdsInTransaction is the list of CI ids in the transaction (CI can be added and removed during the same transaction)
     */
    public void checkReadAccessOnRelations(ConfigurationItem existingCi, ConfigurationItem updatedCi, List<String> nonReadIdAggregator, Set<String> otherCiIdsInTransaction) {
        // Only newly added links need READ. Links that are unchanged, or that point at CIs in the
        // same batch, are skipped. An id can be added more than once if several properties link
        // it.
        Collection<PropertyDescriptor> propertyDescriptors = updatedCi.getType().getDescriptor().getPropertyDescriptors();
        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            // skip containment properties
            if (propertyDescriptor.isAsContainment()) continue;
            switch (propertyDescriptor.getKind()) {
                case CI: {
                    final ConfigurationItem linkedCi = (ConfigurationItem) propertyDescriptor.get(updatedCi);
                    if (linkedCi == null) continue;
                    final String id = linkedCi.getId();
                    ConfigurationItem existingLinkedCi = getOrNull(existingCi, propertyDescriptor);
                    // The same target as before means the user already had this link.
                    if (existingLinkedCi != null && existingLinkedCi.getId().equals(id)){
                        continue;
                    }
                    // CIs written in this same call may not exist yet, so their READ permission is
                    // not checked.
                    if (otherCiIdsInTransaction.contains(id)) {
                        continue;
                    }
                    if (!hasPermission(PlatformPermissions.READ, id)) {
                        nonReadIdAggregator.add(id);
                    }
                    break;
                }
                case SET_OF_CI:
                case LIST_OF_CI: {
                    Collection<ConfigurationItem> cis = (Collection<ConfigurationItem>) propertyDescriptor.get(updatedCi);
                    Collection<ConfigurationItem> existingCis = getOrNull(existingCi, propertyDescriptor);
                    Collection<String> existingLinkedCiIds = existingCis == null ? new ArrayList<>() : existingCis
                            .stream()
                            .map(ConfigurationItem::getId)
                            .collect(Collectors.toList());
                    for (ConfigurationItem configurationItem : cis) {
                        // Null entries in the collection are ignored.
                        if (configurationItem == null) continue;
                        if (!existingLinkedCiIds.contains(configurationItem.getId())){
                            if (!otherCiIdsInTransaction.contains(configurationItem.getId())) {
                                if (!hasPermission(PlatformPermissions.READ, configurationItem.getId())) {
                                    nonReadIdAggregator.add(configurationItem.getId());
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * The following method takes the CIs to update and, after performing a number of checks on the state of the CI,
     * their relations, readonly properties and so on, publishes the command towards the engine to add or update the CIs.
     *
     * @param cis the CIs to update or add
     * @param maybeExistingIds optional set of ids that already exist among the CIs to update or create
     * @return the list of updates used by the UpdateCisCommand
     */
    public List<Update> createOrUpdateCis(List<ConfigurationItem> cis, Optional<Set<String>> maybeExistingIds, SCMTraceabilityData traceabilityData) {
        List<Update> updates = new ArrayList<>();
        Set<String> ciIds = cis.stream().map(ConfigurationItem::getId).collect(Collectors.toSet());
        // When no existing ids are passed, each id is probed with exists, which costs one
        // repository call per CI.
        Set<String> existingIds = maybeExistingIds.orElseGet(() -> ciIds.stream().filter(repositoryService::exists).collect(Collectors.toSet()));
        List<String> aggregator = new ArrayList<>();
        cis
                .stream()
                .filter(configurationItem -> {
                    if (existingIds.contains(configurationItem.getId())) {
                        ConfigurationItem previous = repositoryService.read(configurationItem.getId(), 1, null, false);
                        // A source artifact whose file URI changed is skipped: it gets no checks
                        // and no Update.
                        if (!isFileUriNotChanged(configurationItem, previous)) {
                            return false;
                        }
                        // Type and readonly violations throw at once. Missing READ permissions are
                        // instead gathered across all CIs and reported together below.
                        checkIfConvertibleType(configurationItem, previous);
                        checkReadAccessOnRelations(previous, configurationItem, aggregator, ciIds);
                        checkIfUpdatedReadonlyProperty(configurationItem, previous);
                        updates.add(new Update(previous, configurationItem));
                    } else {
                        // New CIs get the application uniqueness check in place of the type and
                        // readonly checks.
                        CiRepositoryUtils.checkApplicationOnUniqueness(configurationItem);
                        checkReadAccessOnRelations(null, configurationItem, aggregator, ciIds);
                        updates.add(new Update(null, configurationItem));
                    }
                    return true;
                }).collect(Collectors.toList());

        // Thrown before publishing, so no command is sent when any linked CI is unreadable.
        if (!aggregator.isEmpty()) {
            throw new PermissionDeniedException("Permission READ is not granted on the following linked CIs: " + aggregator);
        }

        // traceabilityData may be null, as it is when called from createOrUpdateAndReloadCis.
        publishCommand(new UpdateCisCommand(updates, traceabilityData));
        return updates;
    }

    /**
     * The following method calls createOrUpdateCis and afterwards reloads the resulting CIs from the repository.
     *
     * @param cis the CIs to update or add
     * @param maybeExistingIds optional set of ids that already exist among the CIs to update or create
     * @return the list of reloaded CIs (updated or created)
     */
    public List<ConfigurationItem> createOrUpdateAndReloadCis(List<ConfigurationItem> cis, Optional<Set<String>> maybeExistingIds) {
        final List<Update> updates = createOrUpdateCis(cis, maybeExistingIds, null);
        // Reloading returns the stored state after the command rather than the submitted objects.
        // Skipped CIs do not appear.
        return reloadEntities(updates.stream().map(Update::getNewCi).collect(Collectors.toList()));
    }

}
