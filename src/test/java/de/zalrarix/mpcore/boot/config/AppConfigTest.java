/*
 * Exercises one AppConfig, configured once before all tests under a temporary root with an
 * exchange subdirectory. The tests check three things: user properties are written to
 * user.properties and notify a per-key listener only on real changes; system properties outrank
 * user properties, which outrank bundled defaults; and user directories are recreated on demand
 * while a missing home directory is refused. System properties set here are cleared or restored in
 * finally blocks, so later tests in the same JVM see the original values.
 */
package de.zalrarix.mpcore.boot.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AppConfigTest {

	@TempDir
	static File root;

	static AppConfig config;

	@BeforeAll
	static void configure() {
		// A second configure on AppConfig.get() throws "Duplicate configuration attempt.", so it
		// runs once here and every test shares the result.
		config = AppConfig.get().configure(root, new File(root, "exchange"));
	}

	@Test
	void userPropertiesAreStoredAndNotifyOnChange() throws IOException {
		final List<String> calls = new ArrayList<>();
		config.setUserPropertyChangeListener("color", calls::add);
		config.setUserProperty("color", "red");
		assertEquals("red", FirstStartTest.load(new File(config.getUserAppDir(), "user.properties")).getProperty("color"));
		// Storing the same value again does not notify, so calls still holds a single entry.
		config.setUserProperty("color", "red");
		assertEquals(List.of("color"), calls);

		config.removeUserPropertyChangeListener("color");
		config.setUserProperty("color", "blue");
		// After removal the change to blue reaches no listener, though the value is still stored.
		assertEquals(List.of("color"), calls);
		assertEquals("blue", config.getUserPropertiesSnapshot().get("color"));
	}

	@Test
	void laterSourcesOverrideEarlierOnes() {
		final String key = "main.onlineHelpUri";
		// With no user or system override the value comes from the bundled defaults.
		assertEquals("https://example.org/mpcore/help", config.getStringProperty(key, "default"));
		config.setUserProperty(key, "user");
		assertEquals("user", config.getStringProperty(key, "default"));

		// Keys absent from every source fall back to the default passed in.
		assertEquals(1, config.getIntProperty("layer.int", 1));
		assertEquals(1.5, config.getDoubleProperty("layer.double", 1.5));
		assertEquals(false, config.getBoolProperty("layer.bool", false));
		config.setUserProperty("layer.int", "2");
		config.setUserProperty("layer.double", "2.5");
		config.setUserProperty("layer.bool", "true");
		assertEquals(2, config.getIntProperty("layer.int", 1));
		assertEquals(2.5, config.getDoubleProperty("layer.double", 1.5));
		assertEquals(true, config.getBoolProperty("layer.bool", false));

		// System properties take precedence over the user properties set above.
		System.setProperty(key, "system");
		System.setProperty("layer.int", "3");
		System.setProperty("layer.double", "3.5");
		System.setProperty("layer.bool", "false");
		try {
			assertEquals("system", config.getStringProperty(key, "default"));
			assertEquals(3, config.getIntProperty("layer.int", 1));
			assertEquals(3.5, config.getDoubleProperty("layer.double", 1.5));
			assertEquals(false, config.getBoolProperty("layer.bool", false));
		} finally {
			for (final String property : new String[] { key, "layer.int", "layer.double", "layer.bool" })
				System.clearProperty(property);
		}
	}

	@Test
	void directoriesAreMadeOnDemand() throws IOException {
		final File sub = config.createUserAppSubDir("a/b");
		assertEquals(new File(root, "mpcore/a/b"), sub);
		assertTrue(sub.isDirectory());

		// With the user directory deleted, both getters recreate their directories.
		FileUtils.deleteDirectory(config.getUserAppDir());
		assertTrue(config.getUserAppDir().isDirectory());
		assertTrue(config.getUserDataExchangeDir().isDirectory());

		final String home = System.getProperty("user.home");
		// Points user.home at a path that does not exist, which getUserHomeDir rejects with a
		// RuntimeException.
		System.setProperty("user.home", new File(root, "missing").getPath());
		try {
			assertThrows(RuntimeException.class, AppConfig::getUserHomeDir);
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
