// Stand-in for the file plugin: a source artifact backed by a folder.
package com.torrotro.deployit.plugin.file;

import com.torrotro.deployit.plugin.api.udm.Metadata;
import com.torrotro.deployit.plugin.api.udm.artifact.FolderArtifact;

@Metadata(description = "A folder")
public class Folder extends File implements FolderArtifact {
}
