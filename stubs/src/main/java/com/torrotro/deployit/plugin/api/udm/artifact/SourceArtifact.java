// Stand-in for the plugin API of the type system: an artifact backed by a file of its own.
package com.torrotro.deployit.plugin.api.udm.artifact;

import com.torrotro.overthere.OverthereFile;

public interface SourceArtifact extends Artifact {

    OverthereFile getFile();

    void setFile(OverthereFile file);

    String getFileUri();
}
