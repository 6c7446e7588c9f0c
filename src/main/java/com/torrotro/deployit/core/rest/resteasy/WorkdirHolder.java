/*
 * Static pass-through to WorkDirContext for initialising, reading and clearing the current work
 * directory.
 */
package com.torrotro.deployit.core.rest.resteasy;

import com.torrotro.deployit.repository.WorkDir;
import com.torrotro.deployit.repository.WorkDirContext;

import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * Declared as a bean that depends on the workDirContext bean, so Spring creates that bean first.
 */
@Component
@DependsOn("workDirContext")
public class WorkdirHolder {

    public static void initWorkdir(String prefix) {
        WorkDirContext.initWorkdir(prefix);
    }

    public static void clear() {
        WorkDirContext.clear();
    }

    public static WorkDir get() {
        return WorkDirContext.get();
    }

}
