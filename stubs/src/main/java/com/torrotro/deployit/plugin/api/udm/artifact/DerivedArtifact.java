// Stand-in for the plugin API of the type system: an artifact derived from a source artifact by replacing
// {{key}} placeholders.
package com.torrotro.deployit.plugin.api.udm.artifact;

import java.util.Map;

public interface DerivedArtifact<S extends SourceArtifact> extends Artifact {

    S getSourceArtifact();

    Map<String, String> getPlaceholders();
}
