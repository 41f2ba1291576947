/*
 * Holds a three-part version and prints it with dots, so new Version(1, 9, 0) prints 1.9.0. The
 * parts are not checked.
 */
package app.kotlin.support;

/**
 * A major.minor.patch version.
 */
public final class Version {
    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
