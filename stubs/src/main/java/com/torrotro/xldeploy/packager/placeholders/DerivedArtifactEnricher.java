// Stand-in for the packager library: copies a source artifact with its {{key}} placeholders replaced.
package com.torrotro.xldeploy.packager.placeholders;

import com.torrotro.deployit.plugin.api.udm.artifact.DerivedArtifact;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.local.LocalFile;
import com.torrotro.xldeploy.packager.io.StreamerFactory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class DerivedArtifactEnricher {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{([^{}]+)\\}\\}");

    private final DerivedArtifact<?> derivedArtifact;
    private final StreamerFactory streamerFactory;

    public DerivedArtifactEnricher(DerivedArtifact<?> derivedArtifact, StreamerFactory streamerFactory) {
        this.derivedArtifact = derivedArtifact;
        this.streamerFactory = streamerFactory;
    }

    /** Copies the source file or folder tree into a new temporary folder, replacing placeholders in text files. */
    public OverthereFile createDerivedFile() {
        File source = new PlaceholdersUtil.SourceArtifactUtil(derivedArtifact.getSourceArtifact()).toLocalFile();
        try {
            File target = new File(Files.createTempDirectory("derived").toFile(), source.getName());
            copy(source, target);
            return LocalFile.from(target);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdir();
            for (File child : source.listFiles()) {
                copy(child, new File(target, child.getName()));
            }
        } else if (streamerFactory.isTextFile(source.getName())) {
            String text = FileUtils.readFileToString(source, StandardCharsets.UTF_8);
            FileUtils.writeStringToFile(target, replace(text), StandardCharsets.UTF_8);
        } else {
            FileUtils.copyFile(source, target);
        }
    }

    private String replace(String text) {
        Map<String, String> placeholders = derivedArtifact.getPlaceholders();
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = placeholders.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
