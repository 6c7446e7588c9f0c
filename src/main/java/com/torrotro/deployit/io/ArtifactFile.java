package com.torrotro.deployit.io;

import com.torrotro.overthere.OverthereFile;

import java.io.InputStream;
import java.util.Map;

/**
 * The file of an artifact, resolved lazily when its content is needed.
 */
public abstract class ArtifactFile {

    public abstract boolean isResolvable();

    /** The stream of the artifact's content as stored, without any processing. */
    public abstract InputStream getRawStream();

    protected abstract OverthereFile getLazyFile();

    public abstract String getName();

    public abstract boolean isFile();

    public abstract boolean isDirectory();

    public abstract boolean isResolved();

    public abstract void copyTo(OverthereFile dest);

    public abstract void copyToWithConfig(OverthereFile dest, Map<String, String> config);

    /** The stream of the resolved file, which is resolved first if needed. */
    public InputStream getInputStream() {
        return getLazyFile().getInputStream();
    }
}
