/*
 * Parses a dotted "major.minor.patch" string into three numbers, each checked to lie in 0..999,
 * and folds them into one long key, major*1,000,000 + minor*1,000 + patch. Equality, hashing and
 * ordering use only that key. The lessThan methods compare this key against the other version cut
 * down to its major or major.minor part, so patch numbers of the other version are ignored there.
 */
package de.zalrarix.mpcore.boot.config;

import java.util.Objects;
import java.util.Scanner;

/**
 * The <tt>Version</tt> class handles version numbers consisting of
 * the three elements major, minor and patch, each with a value in the range
 * [0 .. 999].
 * 
 * @see AppConfig
 */
public class Version implements Comparable<Version> {

	public static final Version UNDEFINED_VERSION = new Version();
	
	
	private final long totalVersionNumber;
	
	private final short majorVersionNumber;
	
	private final short minorVersionNumber;
	
	private final short patchVersionNumber;


	public Version() {
		this("0.0.0");
	}
	
	public Version(final String version) {
		// Surrounding spaces are trimmed; a missing, non-numeric or out-of-short-range element
		// makes nextShort throw, and tokens after the third are not read.
		try (final Scanner scanner = new Scanner(version.trim())) {
			scanner.useDelimiter("\\.");
			majorVersionNumber = scanner.nextShort();
			minorVersionNumber = scanner.nextShort();
			patchVersionNumber = scanner.nextShort();
			if (majorVersionNumber < 0 || minorVersionNumber < 0 || patchVersionNumber < 0)
				throw new IllegalArgumentException("Illegal version number: All elements must be in [0 .. 999]");
			if (majorVersionNumber > 999 || minorVersionNumber > 999 || patchVersionNumber > 999)
				throw new IllegalArgumentException("Illegal version number: All elements must be in [0 .. 999]");
			// The 0..999 limit keeps the fields from overlapping, e.g. "2.15.7" gives 2,015,007.
			totalVersionNumber = 1000000L * majorVersionNumber
						+ 1000L * minorVersionNumber
						+ patchVersionNumber;
		} catch (final Exception ex) {
			// This also wraps the range exceptions thrown above, which become the cause.
			throw new IllegalArgumentException("Illegal version number", ex);
		}
	}


	public int getMajorVersionNumber() {
		return majorVersionNumber;
	}


	public int getMinorVersionNumber() {
		return minorVersionNumber;
	}


	public int getPatchVersionNumber() {
		return patchVersionNumber;
	}


	public boolean lessThanMajorVersionOf(final Version otherVersion) {
		return (totalVersionNumber < 1000000L * otherVersion.majorVersionNumber);
	}


	/**
	 * For example, 1.2.9 against 1.3.5 compares 1,002,009 < 1,003,000 and is true, while 1.3.0
	 * against 1.3.5 compares 1,003,000 < 1,003,000 and is false.
	 */
	public boolean lessThanMinorVersionOf(final Version otherVersion) {
		return (totalVersionNumber < 1000000L * otherVersion.majorVersionNumber
					+ 1000L * otherVersion.minorVersionNumber);
	}


	public boolean lessThanPatchVersionOf(final Version otherVersion) {
		return (compareTo(otherVersion) < 0);
	}


	@Override
	public int hashCode() {
		return Objects.hash(totalVersionNumber);
	}


	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Version other = (Version) obj;
		return totalVersionNumber == other.totalVersionNumber;
	}


	@Override
	public String toString() {
		return majorVersionNumber
				+ "." + minorVersionNumber
				+ "." + patchVersionNumber;
	}


	@Override
	public int compareTo(final Version otherVersion) {
		return Long.compare(totalVersionNumber, otherVersion.totalVersionNumber);
	}
}
