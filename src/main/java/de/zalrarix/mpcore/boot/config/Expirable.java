package de.zalrarix.mpcore.boot.config;

import java.time.Instant;

/**
 * An interface for handling expirable services such as
 * web-services or a component of any software that has a specified validity
 * period.
 */
public interface Expirable {
	
	public Instant validFrom();
	public Instant expiresAt();
	
	/**
	 * Valid from validFrom inclusive up to, but excluding, expiresAt.
	 */
	public default boolean isValidFor(final Instant instant) {
		return !( instant.isBefore(validFrom())
				|| instant.isAfter(expiresAt())
				|| instant.equals(expiresAt()) );
	}
}
