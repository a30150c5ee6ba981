/*
 * Declares how user properties are read, with an optional fallback, and written by key.
 */
package de.zalrarix.mpcore.boot.config;

public interface UserPropertyHandler {
	
	public String getUserProperty(final String key);

	public String getUserProperty(final String key, final String defaultValue);

	public void setUserProperty(final String key, final String value);

}
