// Stand-in for the file plugin: a source artifact backed by a file.
package com.torrotro.deployit.plugin.file;

import com.torrotro.deployit.plugin.api.udm.BaseConfigurationItem;
import com.torrotro.deployit.plugin.api.udm.Metadata;
import com.torrotro.deployit.plugin.api.udm.Property;
import com.torrotro.deployit.plugin.api.udm.artifact.SourceArtifact;
import com.torrotro.overthere.OverthereFile;

@Metadata(description = "A file")
public class File extends BaseConfigurationItem implements SourceArtifact {

    @Property(required = false)
    private String fileUri;

    @Property(required = false, readonly = true)
    private String checksum;

    private OverthereFile file;

    @Override
    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public OverthereFile getFile() {
        return file;
    }

    @Override
    public void setFile(OverthereFile file) {
        this.file = file;
    }
}
