/*
 * Checks that isValidFor treats the period as half-open: instants from validFrom inclusive up to
 * expiresAt exclusive are valid.
 */
package de.zalrarix.mpcore.boot.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;

import org.junit.jupiter.api.Test;

public class ExpirableTest {

	@Test
	void expirableIsValidFromStartUpToExpiry() {
		final Expirable period = new Expirable() {
			public Instant validFrom() { return Instant.ofEpochSecond(100); }
			public Instant expiresAt() { return Instant.ofEpochSecond(200); }
		};
		assertFalse(period.isValidFor(Instant.ofEpochSecond(99)));
		assertTrue(period.isValidFor(Instant.ofEpochSecond(100)));
		assertTrue(period.isValidFor(Instant.ofEpochSecond(150)));
		// At exactly 200 the period has already expired, so expiresAt itself is excluded.
		assertFalse(period.isValidFor(Instant.ofEpochSecond(200)));
		assertFalse(period.isValidFor(Instant.ofEpochSecond(201)));
	}
}
