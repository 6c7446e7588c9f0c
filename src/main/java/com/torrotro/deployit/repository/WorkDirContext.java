package com.torrotro.deployit.repository;

import java.io.File;

/**
 * Holds the work directory of the current thread, created under the base work dir given at startup.
 */
public class WorkDirContext {

    private static final ThreadLocal<WorkDir> workDirs = new ThreadLocal<>();

    private static volatile File baseWorkDir = new File("work");

    public WorkDirContext(File baseWorkDir) {
        WorkDirContext.baseWorkDir = baseWorkDir;
    }

    public static void initWorkdir(String prefix) {
        workDirs.set(new WorkDir(baseWorkDir, prefix));
    }

    public static WorkDir get() {
        return workDirs.get();
    }

    public static void clear() {
        WorkDir workDir = workDirs.get();
        if (workDir != null) {
            workDir.delete();
        }
        workDirs.remove();
    }
}
