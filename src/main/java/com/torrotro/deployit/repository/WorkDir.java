/*
 * Manages a local working directory, either given directly or created on first use as a folder
 * under a base directory. The folder name is a prefix (default "workdir") plus a millisecond
 * timestamp. workDir() creates the folder again whenever it is missing. newFile places each file
 * under an "artifact" folder obtained from getUniqueFolder. rebase changes the parent directory
 * but keeps the folder name, and delete removes the folder recursively, logging failures instead
 * of throwing them.
 */
package com.torrotro.deployit.repository;

import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.torrotro.overthere.util.OverthereUtils.checkState;
import static com.torrotro.overthere.util.OverthereUtils.getUniqueFolder;

public class WorkDir implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(WorkDir.class);

    /**
     * Base directory and prefix are used only to create the folder; they are set by the first
     * constructor or by rebase.
     */
    private LocalFile baseWorkDir;
    private String prefix;
    private LocalFile workDir;

    public WorkDir(File baseWorkDir, String workDirPrefix) {
        this.baseWorkDir = LocalFile.from(baseWorkDir);
        this.prefix = workDirPrefix;
    }

    public WorkDir(LocalFile workDir) {
        this.workDir = workDir;
    }

    private synchronized LocalFile workDir() {
        // A folder removed by delete() or from outside is replaced by a freshly named one, so the
        // object stays usable after delete.
        if(workDir == null || !workDir.exists()) {
            workDir = initWorkDir(baseWorkDir, prefix);
        }
        return workDir;
    }

    public LocalFile newFile(String filename) {
        LocalFile workDir = workDir();
        checkState(workDir.exists(), "Cannot create a new file when workDir [%s] does not exist.", workDir);
        // The file sits inside a folder from getUniqueFolder based on "artifact", not directly in
        // the work dir.
        return (LocalFile) getUniqueFolder(workDir, "artifact").getFile(filename);
    }

    public String getPath() {
        return workDir().getPath();
    }

    public void delete() {
        // A null workDir means no folder was ever created, so there is nothing to remove.
        if(workDir != null) {
            logger.debug("Deleting workDir {}",this);
            if (workDir.exists()) {
                try {
                    workDir.deleteRecursively();
                } catch (Exception e) {
                    logger.warn("Could not delete [{}]; you can do this manually.", workDir.getPath());
                    logger.debug(String.format("The reason is: %s", e.getMessage()), e);
                }
            } else {
                logger.debug("Workdirectory {} already deleted.", this);
            }
        }
    }

    public WorkDir rebase(File newBaseWorkDir, boolean create) {
        // Only the parent changes; existing content is not moved, and without create a missing
        // target is replaced by a new folder on next use.
        baseWorkDir = LocalFile.from(newBaseWorkDir);
        if(workDir != null) {
            workDir = (LocalFile) baseWorkDir.getFile(workDir.getName());
            if(create && !workDir.exists())
                workDir.mkdir();
        }
        return this;
    }

    @Override
    public String toString() {
        if(workDir == null)
            return "WorkDir[" + baseWorkDir + " : " + getBaseName(prefix) + "]";
        else
            return "WorkDir[" + workDir.getPath() + "]";
    }

    private static LocalFile initWorkDir(LocalFile baseWorkDir, String baseName) {
        OverthereFile uniqueFolder = getUniqueFolder(baseWorkDir, workDirPrefix(getBaseName(baseName)));
        logger.info("Working directory initialized in {}", uniqueFolder);
        return (LocalFile) uniqueFolder;
    }

    private static String getBaseName(String baseName) {
        return isBlank(baseName) ? "workdir" : baseName;
    }

    private static String workDirPrefix(String baseName) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe; for
        // example, a null prefix yields "workdir-" followed by date, a literal T and the time to
        // milliseconds.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssSSS");

        return baseName + "-" + dateFormat.format(new Date());
    }

    private static boolean isBlank(String workdirPrefix) {
        // A prefix made only of whitespace is treated as missing.
        return workdirPrefix == null || workdirPrefix.trim().isEmpty();
    }
}
