// Stand-in for the packager library: decides, by file extension, which files are text with placeholders.
package com.torrotro.xldeploy.packager.io;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class StreamerFactory {

    private final Set<String> binaryExtensions;

    private StreamerFactory(Set<String> binaryExtensions) {
        this.binaryExtensions = binaryExtensions;
    }

    public static StreamerFactory defaultMappings() {
        return new StreamerFactory(new HashSet<>(Arrays.asList(
                "jar", "war", "ear", "zip", "tar", "gz", "tgz", "bz2", "class", "exe", "dll", "so",
                "png", "jpg", "jpeg", "gif", "ico", "pdf")));
    }

    /** Whether placeholders are replaced in the file with this name. */
    public boolean isTextFile(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || !binaryExtensions.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
