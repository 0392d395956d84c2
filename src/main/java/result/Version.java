/*
 * Holds a major, minor and patch triple that is fixed by the package-private constructor.
 */
package result;

/**
 * A version number: major.minor.patch.
 */
final class Version {

    private final int major;
    private final int minor;
    private final int patch;

    Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
}
