// Stand-in for the plugin API of the type system: a source artifact whose file is a folder.
package com.torrotro.deployit.plugin.api.udm.artifact;

public interface FolderArtifact extends SourceArtifact {
}
