package com.torrotro.deployit.io.copy;

import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * Copies the local file of an artifact to a destination.
 */
public class ArtifactCopier {

    /**
     * Copies a file, or a folder tree, to the destination. The config carries copy settings; none are defined yet.
     */
    public static void copyWithConfig(LocalFile source, OverthereFile destination, Map<String, String> config) {
        copy(source, destination);
    }

    private static void copy(OverthereFile source, OverthereFile destination) {
        if (source.isDirectory()) {
            destination.mkdirs();
            for (OverthereFile child : source.listFiles()) {
                copy(child, destination.getFile(child.getName()));
            }
        } else {
            try (InputStream in = source.getInputStream(); OutputStream out = destination.getOutputStream()) {
                in.transferTo(out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
