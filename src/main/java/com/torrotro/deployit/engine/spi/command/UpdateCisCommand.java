/*
 * Carries a batch of Update pairs plus SCM traceability data. RepositoryService.apply listens for
 * this command and stores the new item of each update, logging the user set through
 * setSecurityContext.
 */
package com.torrotro.deployit.engine.spi.command;

import com.torrotro.deployit.engine.spi.command.util.Update;
import com.torrotro.xlplatform.coc.dto.SCMTraceabilityData;

import java.util.List;

/**
 * Creates or replaces configuration items in the repository.
 */
public class UpdateCisCommand extends RepositoryBaseCommand {

    /**
     * Held as given, not copied; apply writes the items in this list's order.
     */
    private final List<Update> updates;
    private final SCMTraceabilityData traceabilityData;

    public UpdateCisCommand(List<Update> updates, SCMTraceabilityData traceabilityData) {
        this.updates = updates;
        this.traceabilityData = traceabilityData;
    }

    public List<Update> getUpdates() {
        return updates;
    }

    public SCMTraceabilityData getTraceabilityData() {
        return traceabilityData;
    }
}
