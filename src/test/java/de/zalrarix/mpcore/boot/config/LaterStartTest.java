/*
 * Simulates a later start. user.properties already records release 0.0.9 and a user key, and
 * configure receives a predicate that is called with the last used and the current release.
 */
package de.zalrarix.mpcore.boot.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LaterStartTest {

	@Test
	void laterStartAsksThePredicateAndKeepsUserProperties(@TempDir final File parent) throws IOException {
		final File root = new File(parent, ".mpcore");
		root.mkdir();
		final File userFile = new File(root, "user.properties");
		Files.writeString(userFile.toPath(), "release.version=0.0.9\nuser.key=mine\n");

		final List<Version> given = new ArrayList<>();
		final AppConfig config = AppConfig.get().configure(root, null, (lastUsed, current) -> {
			given.add(lastUsed);
			given.add(current);
			// Returning false keeps the existing user properties: user.key survives and no
			// user.language is written, while release.version is still updated to 0.1.0.
			return false;
		});
		// A root named .mpcore is used directly as the user directory, whereas the first-start
		// test got an mpcore subdirectory.
		assertEquals(root, config.getUserAppDir());
		assertEquals(List.of(new Version("0.0.9"), new Version("0.1.0")), given);

		final Properties stored = FirstStartTest.load(userFile);
		assertEquals("mine", stored.getProperty("user.key"));
		assertEquals("0.1.0", stored.getProperty("release.version"));
		assertNull(stored.getProperty("user.language"));
	}
}
