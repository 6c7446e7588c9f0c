/*
 * Wraps a derived artifact as a file whose content is resolved lazily and only once per instance.
 * getLazyFile picks either the source artifact's local file, when there are no placeholders, or a
 * new file built by DerivedArtifactEnricher with the default streamer mappings. The result is
 * cached in a transient field, so a deserialized instance resolves again on first use. getName and
 * isDirectory read the source artifact without resolving anything. The copy methods force
 * resolution and pass the result to ArtifactCopier.
 */
package com.torrotro.deployit.io;

import com.torrotro.deployit.io.copy.ArtifactCopier;
import com.torrotro.deployit.plugin.api.udm.artifact.Artifact;
import com.torrotro.deployit.plugin.api.udm.artifact.DerivedArtifact;
import com.torrotro.deployit.plugin.api.udm.artifact.FolderArtifact;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;
import com.torrotro.xldeploy.packager.io.StreamerFactory;
import com.torrotro.xldeploy.packager.placeholders.DerivedArtifactEnricher;
import com.torrotro.xldeploy.packager.placeholders.PlaceholdersUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a file that is derived from source artifact 
 */
public class DerivedArtifactFile extends ArtifactFile implements ArtifactAwareFile, Serializable {
    private static final Logger logger = LoggerFactory.getLogger(DerivedArtifactFile.class);
    /**
     * Supplies both the placeholders and the source artifact; resolvability, name and file type
     * are all read from that source.
     */
    private final DerivedArtifact<? extends SourceArtifact> derivedArtifact;
    
    /**
     * OverthereFile cannot be serialized so we delay its creation until the file is needed
     */
    private transient OverthereFile resolvedFile;

    public DerivedArtifactFile(DerivedArtifact<? extends SourceArtifact> derivedArtifact) {
        this.derivedArtifact = derivedArtifact;
    }

    @Override
    public boolean isResolvable() {
        // Both the source artifact and its file must be set; getName relies on this check before
        // it reads the file name.
        return derivedArtifact.getSourceArtifact() != null && derivedArtifact.getSourceArtifact().getFile() != null;
    }

    @Override
    public InputStream getRawStream() {
        throw new UnsupportedOperationException("Raw stream is not available on derived artifact." +
                                                " Use source artifact or use input stream");
    }

    /**
     * Resolves the file once: the source file as-is when there are no placeholders, otherwise a derived file
     * with the placeholders replaced.
     */
    @Override
    protected synchronized OverthereFile getLazyFile() {
        // Because the method is synchronized, concurrent callers share a single resolution instead
        // of each creating a derived file.
        if (resolvedFile == null) {
            // With no placeholders the source file is used as is, so nothing new is generated.
            if(derivedArtifact.getPlaceholders().isEmpty()) {
                resolvedFile = LocalFile.valueOf(new PlaceholdersUtil.SourceArtifactUtil(derivedArtifact.getSourceArtifact()).toLocalFile());
                logger.debug("Placeholders does not exist using file {} from artifact {}", resolvedFile, derivedArtifact);
            } else {
                logger.debug("Creating derived file for {}", derivedArtifact);
                // With placeholders present, the enricher produces a separate file in which they
                // are replaced.
                resolvedFile = new DerivedArtifactEnricher(derivedArtifact, StreamerFactory.defaultMappings()).createDerivedFile();
                logger.debug("Derived file for {} created: {}", derivedArtifact, resolvedFile);
            }
        }
        return resolvedFile;
    }

    @Override
    public Artifact underlyingArtifact() {
        return derivedArtifact;
    }

    @Override
    public String getName() {
        if (isResolvable()) {
            // Returns the source file's name even when content comes from a derived file, and it
            // does not trigger resolution.
            return derivedArtifact.getSourceArtifact().getFile().getName();
        }
        throw new RuntimeException("File name is not available because source artifact is not set");
    }

    @Override
    public boolean isFile() {
        // A missing source artifact makes isDirectory false, because instanceof on null is false,
        // so such a file reports true here.
        return !isDirectory();
    }

    @Override
    public boolean isDirectory() {
        return derivedArtifact.getSourceArtifact() instanceof FolderArtifact;
    }

    @Override
    public boolean isResolved() {
        // This is true only after getLazyFile has run on this instance, and it is false again
        // after deserialization.
        return resolvedFile != null;
    }

    @Override
    public void copyTo(OverthereFile dest) {
        // The cast assumes the resolved file is a LocalFile; an empty map means the copy runs with
        // no extra configuration.
        ArtifactCopier.copyWithConfig((LocalFile) getLazyFile(), dest, new HashMap<String, String>());
    }

    @Override
    public void copyToWithConfig(OverthereFile dest, Map<String, String> config) {
        ArtifactCopier.copyWithConfig((LocalFile) getLazyFile(), dest, config);
    }

}
