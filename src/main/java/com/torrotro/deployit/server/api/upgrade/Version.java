/*
 * Parses and compares component versions of the form "major.minor.micro". valueOf is the only way
 * to create one. Ordering is numeric, part by part, with the component name as the last
 * tiebreaker, and equals and hashCode use the same four fields.
 */
package com.torrotro.deployit.server.api.upgrade;

import java.util.Comparator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A "major.minor.micro" version of a component.
 */
public final class Version implements Comparable<Version> {

    /**
     * matches() must cover the whole string, so "1.2" and "1.2.3-SNAPSHOT" are both rejected.
     */
    private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");
    /**
     * Numeric order means "1.10.0" sorts after "1.9.0". The component name comes last, so equal
     * numbers of different components still differ, in step with equals.
     */
    private static final Comparator<Version> ORDER = Comparator.comparingInt((Version v) -> v.major)
            .thenComparingInt(v -> v.minor)
            .thenComparingInt(v -> v.micro)
            .thenComparing(v -> v.component);

    private final String component;
    private final int major;
    private final int minor;
    private final int micro;

    private Version(String component, int major, int minor, int micro) {
        this.component = component;
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    public static Version valueOf(String component, String version) {
        // A null version becomes an empty string, so it fails the match and gets the same
        // IllegalArgumentException rather than a NullPointerException.
        Matcher matcher = PATTERN.matcher(version == null ? "" : version);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(String.format("Version [%s] of component [%s] is not of the form major.minor.micro", version, component));
        }
        // A digit run too large for int makes parseInt throw NumberFormatException, which is
        // itself an IllegalArgumentException.
        return new Version(component, Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
    }

    public String getComponent() {
        return component;
    }

    public String getVersion() {
        // Rebuilt from the parsed ints, so "01.02.03" comes back as "1.2.3".
        return major + "." + minor + "." + micro;
    }

    public boolean isVersion0() {
        return major == 0 && minor == 0 && micro == 0;
    }

    @Override
    public int compareTo(Version other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;
        Version other = (Version) o;
        return major == other.major && minor == other.minor && micro == other.micro && Objects.equals(component, other.component);
    }

    @Override
    public int hashCode() {
        return Objects.hash(component, major, minor, micro);
    }

    @Override
    public String toString() {
        return component + " " + getVersion();
    }
}
