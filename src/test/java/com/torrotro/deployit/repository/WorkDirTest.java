/*
 * Checks how WorkDir lays out new files, deletes its directory and rebases it under another base,
 * and that WorkDirContext keeps one work directory per thread and deletes it on clear.
 */
package com.torrotro.deployit.repository;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.*;

public class WorkDirTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Files from newFile sit two levels below the work directory, so their grandparent is the work
     * directory itself.
     */
    static File dir(File f) {
        return f.getParentFile().getParentFile();
    }

    @Test
    public void newFileDeleteRebase() throws Exception {
        File base = tmp.newFolder(), other = tmp.newFolder();
        WorkDir wd = new WorkDir(base, "job");
        // Asking twice for the name "x" gives two distinct files in the same work directory.
        File a = wd.newFile("x").getFile(), b = wd.newFile("x").getFile(), dir = dir(a);
        assertNotEquals(a, b);
        assertEquals(dir, dir(b));
        // The work directory is created directly under base and named with the prefix "job-".
        assertTrue(dir.getParentFile().equals(base) && dir.getName().startsWith("job-"));
        wd.delete();
        assertFalse(dir.exists());
        // After delete, a new file recreates a work directory, which rebase then places under
        // other with the same name; getPath follows it.
        dir = dir(wd.newFile("y").getFile());
        wd.rebase(other, true);
        assertTrue(new File(other, dir.getName()).isDirectory());
        assertEquals(new File(other, dir.getName()).getPath(), wd.getPath());
        // A blank prefix falls back to "workdir-".
        assertTrue(new File(new WorkDir(base, " ").getPath()).getName().startsWith("workdir-"));
    }

    @Test
    public void contextPerThread() throws Exception {
        // The instance is discarded; constructing it sets the temporary root as the base, and
        // initWorkdir then creates a directory under it for this thread.
        new WorkDirContext(tmp.getRoot());
        WorkDirContext.initWorkdir("ctx");
        File dir = new File(WorkDirContext.get().getPath());
        assertEquals(tmp.getRoot(), dir.getParentFile());
        // A task on another thread sees no work directory.
        assertNull(CompletableFuture.supplyAsync(WorkDirContext::get).get());
        WorkDirContext.clear();
        assertNull(WorkDirContext.get());
        // clear both unbinds the directory from the thread and deletes it from disk.
        assertFalse(dir.exists());
    }
}
