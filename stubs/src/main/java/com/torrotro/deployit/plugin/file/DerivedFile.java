// Stand-in for the file plugin: a file derived from a source artifact with its placeholders replaced.
package com.torrotro.deployit.plugin.file;

import com.torrotro.deployit.plugin.api.udm.BaseConfigurationItem;
import com.torrotro.deployit.plugin.api.udm.Metadata;
import com.torrotro.deployit.plugin.api.udm.Property;
import com.torrotro.deployit.plugin.api.udm.artifact.DerivedArtifact;

import java.util.HashMap;
import java.util.Map;

@Metadata(description = "A file derived from a source artifact with its placeholders replaced")
public class DerivedFile extends BaseConfigurationItem implements DerivedArtifact<File> {

    @Property
    private File sourceArtifact;

    @Property(required = false)
    private Map<String, String> placeholders = new HashMap<>();

    @Override
    public File getSourceArtifact() {
        return sourceArtifact;
    }

    public void setSourceArtifact(File sourceArtifact) {
        this.sourceArtifact = sourceArtifact;
    }

    @Override
    public Map<String, String> getPlaceholders() {
        return placeholders;
    }

    public void setPlaceholders(Map<String, String> placeholders) {
        this.placeholders = placeholders;
    }
}
