/*
 * Checks how Version parses text, compares for equality and ordering, and compares against the
 * floor of each part.
 */
package de.zalrarix.mpcore.boot.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class VersionTest {

	@Test
	void parsesTrimmedVersionAndIgnoresFurtherParts() {
		final Version version = new Version(" 1.2.9.4 ");
		assertEquals("1.2.9", version.toString());
		assertEquals(new Version("1.2.9"), version);
		assertEquals(new Version("1.2.9").hashCode(), version.hashCode());
		assertTrue(version.compareTo(new Version("1.3.0")) < 0);
		assertTrue(new Version("2.0.0").compareTo(version) > 0);
	}

	@Test
	void comparesAgainstTheFloorOfEachPart() {
		// Each comparison floors the lower parts of the other version: 1.9.9 is below 2.0.0, while
		// 2.0.0 is not below 2.0.0 although 2.3.0 is larger.
		assertTrue(new Version("1.9.9").lessThanMajorVersionOf(new Version("2.0.5")));
		assertFalse(new Version("2.0.0").lessThanMajorVersionOf(new Version("2.3.0")));
		assertTrue(new Version("1.2.9").lessThanMinorVersionOf(new Version("1.3.4")));
		assertFalse(new Version("1.3.0").lessThanMinorVersionOf(new Version("1.3.5")));
		assertTrue(new Version("1.3.0").lessThanPatchVersionOf(new Version("1.3.5")));
		assertFalse(new Version("1.3.5").lessThanPatchVersionOf(new Version("1.3.5")));
	}

	@Test
	void refusesMalformedVersions() {
		// Null, too few parts, a four-digit part, a negative part and non-numeric parts each raise
		// IllegalArgumentException.
		for (final String malformed : new String[] { null, "1.2", "1.1000.0", "-1.0.0", "a.b.c" })
			assertThrows(IllegalArgumentException.class, () -> new Version(malformed), String.valueOf(malformed));
	}
}
