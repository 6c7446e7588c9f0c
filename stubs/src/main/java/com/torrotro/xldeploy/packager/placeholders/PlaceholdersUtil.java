// Stand-in for the packager library: helpers on the artifacts whose placeholders are replaced.
package com.torrotro.xldeploy.packager.placeholders;

import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.overthere.local.LocalFile;

import java.io.File;

public class PlaceholdersUtil {

    public static class SourceArtifactUtil {

        private final SourceArtifact artifact;

        public SourceArtifactUtil(SourceArtifact artifact) {
            this.artifact = artifact;
        }

        /** The local file of the artifact, which must be a LocalFile. */
        public File toLocalFile() {
            return ((LocalFile) artifact.getFile()).getFile();
        }
    }
}
