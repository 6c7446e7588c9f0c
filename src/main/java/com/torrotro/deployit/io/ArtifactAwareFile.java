package com.torrotro.deployit.io;

import com.torrotro.deployit.plugin.api.udm.artifact.Artifact;

/**
 * A file that knows the artifact it belongs to.
 */
public interface ArtifactAwareFile {

    Artifact underlyingArtifact();
}
