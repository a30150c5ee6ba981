/*
 * Checks a first start under an empty root. A configure on a missing directory fails and leaves
 * AppConfig unconfigured. A real configure then creates the mpcore user directory, forces the
 * English default locale and writes user.properties with the language and release data. The load
 * helper reads a properties file from disk and is shared with the other config tests.
 */
package de.zalrarix.mpcore.boot.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One configure a JVM: Surefire runs each test class in its own.
 */
public class FirstStartTest {

	static Properties load(final File file) throws IOException {
		final Properties properties = new Properties();
		try (final InputStream is = new FileInputStream(file)) {
			properties.load(is);
		}
		return properties;
	}

	@Test
	void firstStartCopiesDefaultsAndRecordsRelease(@TempDir final File root) throws IOException {
		final RuntimeException noDirectory = assertThrows(RuntimeException.class,
				() -> AppConfig.get().configure(new File(root, "missing"), null));
		assertEquals("No directory: " + new File(root, "missing"), noDirectory.getMessage());
		// The failed attempt does not count as configuration, so the configure below is not
		// refused as a duplicate.
		assertFalse(AppConfig.get().isConfigured());

		Locale.setDefault(Locale.GERMAN);
		final AppConfig config = AppConfig.get().configure(root, null);
		final File userAppDir = new File(root, "mpcore");
		assertEquals(userAppDir, config.getUserAppDir());
		// With no user.properties yet, the last used release reads as 0.0.0.
		assertEquals(new Version("0.0.0"), config.getLastUsedReleaseVersion());
		// The German default set above is replaced by English, the language also stored as
		// user.language.
		assertEquals(Locale.ENGLISH, Locale.getDefault());
		// Passing null for the exchange directory leaves it null.
		assertNull(config.getUserDataExchangeDir());

		final Properties stored = load(new File(userAppDir, "user.properties"));
		assertEquals("en", stored.getProperty("user.language"));
		assertEquals("zalrarix", stored.getProperty("release.vendor"));
		assertEquals("mpcore", stored.getProperty("release.appname"));
		assertEquals("0.1.0", stored.getProperty("release.version"));
		assertEquals("0.1.0", stored.getProperty("protocol.version"));

		final RuntimeException again = assertThrows(RuntimeException.class, () -> config.configure(root, null));
		assertEquals("Duplicate configuration attempt.", again.getMessage());
	}
}
