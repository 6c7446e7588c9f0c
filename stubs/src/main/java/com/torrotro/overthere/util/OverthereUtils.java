// Stand-in for the remote file library: static helpers on files.
package com.torrotro.overthere.util;

import com.torrotro.overthere.OverthereFile;

public final class OverthereUtils {

    private OverthereUtils() {
    }

    public static void checkState(boolean expression, String messageTemplate, Object... args) {
        if (!expression) {
            throw new IllegalStateException(String.format(messageTemplate, args));
        }
    }

    /** Creates and returns a new folder under parent named prefix, or prefix-1, prefix-2 ... if taken. */
    public static OverthereFile getUniqueFolder(OverthereFile parent, String prefix) {
        if (!parent.exists()) {
            parent.mkdirs();
        }
        OverthereFile folder = parent.getFile(prefix);
        for (int i = 1; folder.exists(); i++) {
            folder = parent.getFile(prefix + "-" + i);
        }
        folder.mkdir();
        return folder;
    }
}
