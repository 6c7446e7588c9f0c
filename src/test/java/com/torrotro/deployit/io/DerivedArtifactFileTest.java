/*
 * Checks DerivedArtifactFile over the source of a derived artifact. A folder with placeholders is
 * copied with known placeholders replaced and unknown ones left as they are, and the source files
 * are unchanged. A file with no placeholders reads back as is, and its lazy file is the source.
 * With no source set, the object is not resolvable and getName throws.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.plugin.file.*;
import com.torrotro.deployit.plugin.file.File;
import com.torrotro.overthere.local.LocalFile;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Path;

import static java.nio.file.Files.*;
import static org.junit.Assert.*;

public class DerivedArtifactFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Points the source at a local path, wraps it in a DerivedFile and adds placeholders from kv
     * taken in pairs, e.g. ("h", "1") gives h -> 1; kv must have an even length.
     */
    static DerivedArtifactFile derived(File src, Path p, String... kv) {
        src.setFile(LocalFile.from(p.toFile()));
        DerivedFile d = new DerivedFile();
        d.setSourceArtifact(src);
        for (int i = 0; i < kv.length; i += 2) d.getPlaceholders().put(kv[i], kv[i + 1]);
        return new DerivedArtifactFile(d);
    }

    @Test
    public void folderWithPlaceholders() throws Exception {
        // out is a sibling of conf inside the temporary folder and does not exist before the copy.
        Path dir = tmp.newFolder("conf").toPath(), out = dir.resolveSibling("out");
        writeString(dir.resolve("a.txt"), "h={{h}} p={{p}}");
        DerivedArtifactFile f = derived(new Folder(), dir, "h", "1");
        assertTrue(f.isDirectory() && !f.isFile() && f.isResolvable());
        f.copyTo(LocalFile.from(out.toFile()));
        // h has a value and is replaced; p has none and is left as {{p}}.
        assertEquals("h=1 p={{p}}", readString(out.resolve("a.txt")));
        assertEquals("h={{h}} p={{p}}", readString(dir.resolve("a.txt")));
    }

    @Test
    public void fileWithoutPlaceholders() throws Exception {
        Path p = writeString(tmp.getRoot().toPath().resolve("app.txt"), "x={{x}}");
        DerivedArtifactFile f = derived(new File(), p);
        assertTrue(f.isFile() && !f.isDirectory());
        assertEquals("app.txt x={{x}}", f.getName() + " " + new String(f.getInputStream().readAllBytes()));
        assertEquals(LocalFile.from(p.toFile()), f.getLazyFile());
        // A DerivedFile with no source artifact at all.
        f = new DerivedArtifactFile(new DerivedFile());
        assertFalse(f.isResolvable());
        try {
            f.getName();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().endsWith("not set"));
        }
    }
}
