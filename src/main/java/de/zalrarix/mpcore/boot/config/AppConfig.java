package de.zalrarix.mpcore.boot.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton holding three property sources: the classpath config properties, the user properties
 * file in the user application directory, and per-key change listeners. Most members need
 * configure to have run first.
 */
public class AppConfig implements UserPropertyHandler {

	private static final Logger log = LoggerFactory.getLogger(AppConfig.class);

	/**
	 * Main configuration properties file.
	 */
	private static final String CONFIG_PROPERTIES = "/config.properties";
	
	/**
	 * User properties file related to the GUI.
	 */
	private static final String USER_PROPERTIES = "user.properties";
	

	/* The (global) singleton instance of the AppConfig: */
	
	private static final AppConfig instance = new AppConfig();
	
	
	public static final AppConfig get() {
		return instance;
	}

	private AppConfig() {
	}
	
    private final Properties configProperties = new Properties();
    
    private final Properties userProperties = new Properties();
    
    private final Map<String,Consumer<String>> userPropertyChangeListeners = new HashMap<>();
    
    
    private File userAppDir;
    
    private File userDataExchangeDir; // might be null!
    
    private File userPropertiesFile;
    
    private String appName = null;
    
    private String vendor = null;
	
    private Version lastUsedReleaseVersion = new Version();
    
	private Version releaseVersion = new Version();
    
    private Version protocolVersion = new Version();
    
    /**
     * Default init rule: initialize when the last used version is below the current minor line.
     * For example, 1.2.9 against 1.3.0 gives 1002009 < 1003000, so it is true; 1.3.0 against 1.3.5
     * is false. With no user file the last used version is 0.0.0, so a first start with any
     * release from 0.1.0 up triggers it.
     */
    private BiPredicate<Version,Version> initUserAppDirPredicate = (lastUsed,current) -> lastUsed.lessThanMinorVersionOf(current);
    
    
	/**
     * The default configuration method suited for the most applications.
     * <p>For more information, please check the other version of this method.</p>
     * 
     * @see AppConfig#configure(File, File, BiPredicate)
     * @see Version
     */
	public AppConfig configure(final File sysAppRootDir, final File userDataExchangeDir) {
		// Passes the predicate held in the field. The other overload replaces that field, but it
		// can only run once, so this is the default.
		return configure(sysAppRootDir, userDataExchangeDir, this.initUserAppDirPredicate);
	}
    
    /**
     * Configures this application by
     * <ol>
     *   <li>loading the application's main configuration properties,</li>
     *   <li>setting the passed arguments for further use,</li>
     *   <li>evaluating the version information of both the current version
     *     and the last used version by the user,</li>
     *   <li>creating the application directory within the system application
     *     root directory if it does not yet exist,</li>
     *   <li>calling a special method for initializing the application
     *     directory (see below) if the given predicate demands it,</li>
     *   <li>loading the user properties file related to the GUI, and</li>
     *   <li>storing and publishing some of the configuration properties
     *     as special user properties for further couplings:
     *     <ul>
     *       <li>vendor ID from the <code>release.vendor</code> property,</li>
     *       <li>application name ID from the <code>release.appname</code> property,</li>
     *       <li>release version ID from the <code>release.version</code> property, and</li>
     *       <li>protocol version ID from the <code>protocol.version</code> property.</li>
     *     </ul>
     *   </li>
     * </ol>
     * <p>One of the basic steps of the configuration task is the initialization
     * of the user application directory.
     * For this purpose, the resources listed in the app defaults inventory are
     * copied from the <code>app-defaults</code> resource directory to the user
     * application directory.</p>
     * <p>Whether this initialization is executed is decided by the given
     * predicate, which is tested with the last used and the current release
     * version.</p>
     * 
     * @param sysAppRootDir A well created or to be created system-wide directory
     *   that contains all the user application directories for all applications
     *   of a vendor. If its name equals the application name (with or without
     *   a leading dot), it is used as the user application directory itself.
     * @param userDataExchangeDir The directory for exchanging user data; may be null.
     * @param initUserAppDirPredicate This predicate is used to decide whether
     *   to initialize a user application directory. It is tested with the
     *   arguments "lastUsedVersion" and "currentVersion" (both of type
     *   {@link Version}). The default predicate is suitable for most
     *   applications ("lastUsedVersion.lessThanMinorVersionOf(currentVersion)").
     * @see Version
     */
	public AppConfig configure(final File sysAppRootDir, final File userDataExchangeDir, 
								final BiPredicate<Version,Version> initUserAppDirPredicate) {
		// The configured state is derived from appName alone. Once appName has been read, any
		// later exception in this method still leaves the instance counted as configured.
		if (isConfigured())
			throw new RuntimeException("Duplicate configuration attempt.");
		if (!sysAppRootDir.isDirectory())
			throw new RuntimeException("No directory: " + sysAppRootDir);
		
		// A missing resource or load failure is only logged. appName stays null and the check
		// below then throws. appName is assigned before the versions are parsed, so a malformed
		// version is logged, keeps 0.0.0 and configuration continues.
		try (final InputStream is = getClass().getResourceAsStream(CONFIG_PROPERTIES)) {
			configProperties.load(is);
			appName = configProperties.getProperty("release.appname");
			vendor = configProperties.getProperty("release.vendor", "");
			releaseVersion = new Version(configProperties.getProperty("release.version", releaseVersion.toString()));
			protocolVersion = new Version(configProperties.getProperty("protocol.version", protocolVersion.toString()));
		} catch (final Exception ex) {
			log.error("Could not load configuration properties.", ex);
		}
		
		if (appName == null)
			throw new RuntimeException("Application name not defined in configuration properties.");
		
		log.info("appName: {}", appName);
		log.info("vendor: {}", vendor);
		log.info("version: {}", releaseVersion);
		log.info("protocol: {}", protocolVersion);
		log.info("java.runtime.version: {}", System.getProperty("java.runtime.version", "(undefined)"));
		log.info("java.vendor: {}", System.getProperty("java.vendor", "(undefined)"));
		log.info("os.name: {}", System.getProperty("os.name", "(undefined)"));
		log.info("os.arch: {}", System.getProperty("os.arch", "(undefined)"));
		
		this.initUserAppDirPredicate = initUserAppDirPredicate;
		
		// For example, the root "/home/u/.myapp" with appName "myapp" is used as is. The root
		// "/home/u/.vendor" becomes "/home/u/.vendor/myapp".
		if (!sysAppRootDir.getName().equals(appName)
				&& !sysAppRootDir.getName().equals("." + appName))
			userAppDir = new File(sysAppRootDir, appName);
		else
			userAppDir = sysAppRootDir;
		// The result of mkdirs is not checked here. getUserAppDir rechecks and throws if the
		// directory still does not exist.
		if (!userAppDir.exists())
			userAppDir.mkdirs();
		log.info("userAppDir: " + userAppDir);
		
		
		this.userDataExchangeDir = userDataExchangeDir;
		
		
		// 1st run: to check the last used version:
		
		userPropertiesFile = new File(getUserAppDir(), AppConfig.USER_PROPERTIES);
		// This first pass only determines the last used version. The properties are cleared and
		// reloaded after the optional init.
		if (userPropertiesFile.canRead()) {
			try (final InputStream is = new FileInputStream(userPropertiesFile)) {
	            userProperties.load(is);
	            lastUsedReleaseVersion = new Version(userProperties.getProperty("release.version", lastUsedReleaseVersion.toString()));
			} catch (final IOException ex) {
				// probably no user properties, yet: do not distract the user with an error message...
			}
		} else { // create an initial user properties file and to avoid another exception below:
			try {
				// An empty new file loads no properties, so the last used version stays 0.0.0.
				userPropertiesFile.createNewFile();
			} catch (final IOException ex) {
				throw new RuntimeException("Could not create initial user properties file.", ex);
			}
		}
		
		// init the user application directory if the predicate demands it
		// (by default after a first installation or a minor version update):
		if (initUserAppDirPredicate.test(lastUsedReleaseVersion, releaseVersion))
			initUserAppDir();
		
		
		// 2nd run: to get the user's GUI-relevant properties:
		
		userProperties.clear();
		
		// Read again after initUserAppDir, because copying app defaults can overwrite files in the
		// user application directory.
		if (userPropertiesFile.canRead()) {
			try (final InputStream is = new FileInputStream(userPropertiesFile)) {
	            userProperties.load(is);
	            // A missing language falls back to "en". Locale.setDefault changes the default for
	            // the whole JVM.
	            final Locale userLocale = Locale.forLanguageTag(userProperties.getProperty("user.language", "en"));
	            if (!userLocale.equals(Locale.getDefault()))
	                Locale.setDefault(userLocale);
			} catch (final IOException ex) {
	            Locale.setDefault(Locale.ENGLISH);
		        log.error("Could not load user properties.", ex);
			}
		}
		
		// Records the current release as the last used one for the next start. Each changed key
		// rewrites the file and notifies its listener.
		setUserProperty("release.vendor", configProperties.getProperty("release.vendor", ""));
		setUserProperty("release.appname", configProperties.getProperty("release.appname", ""));
		setUserProperty("release.version", releaseVersion.toString());
		setUserProperty("protocol.version", protocolVersion.toString());
		
		return this;
	}

	public boolean isConfigured() {
		return (appName != null);
	}
    
	public String getAppName() {
		return appName;
	}
	
	public String getVendor() {
		return vendor;
	}

	public Version getReleaseVersion() {
		return releaseVersion;
	}
	
	public Version getLastUsedReleaseVersion() {
		return lastUsedReleaseVersion;
	}
	
	public Version getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Static and independent of configure. Throws if user.home is unset, empty or not a directory.
	 */
	public static File getUserHomeDir() {
		final String userHomeString = System.getProperty("user.home");
		if (userHomeString != null && !userHomeString.isEmpty()) {
			final File userHomeDir = new File(userHomeString);
			if (userHomeDir.isDirectory())
				return userHomeDir;
		}
		throw new RuntimeException("User home directory not defined.");
	}
	
	/**
	 * Recreates the directory if it was removed in the meantime. userAppDir is null until
	 * configure has run.
	 */
	public File getUserAppDir() {
		if (!userAppDir.isDirectory())
			userAppDir.mkdirs();
		if (userAppDir.isDirectory())
			return userAppDir;
		throw new RuntimeException("Could not create user application directory: " + userAppDir);
    }

    /**
     * name may contain nested path elements, since mkdirs creates all parents. An existing
     * directory is returned as is.
     */
    public File createUserAppSubDir(final String name) {
        final File file = new File(getUserAppDir(), name);
        file.mkdirs();
        if (file.isDirectory())
        	return file;
        throw new RuntimeException("Could not create user application subdirectory: " + file);
    }
    
    /**
     * Returns null when none was configured. Otherwise the directory is created on demand.
     */
    public File getUserDataExchangeDir() {
    	if (userDataExchangeDir != null) {
    		if (!userDataExchangeDir.isDirectory())
    			userDataExchangeDir.mkdirs();
    		if (userDataExchangeDir.isDirectory())
    			return userDataExchangeDir;
    		throw new RuntimeException("Could not create user data exchange directory: " + userDataExchangeDir);
    	}
    	return null;
    }
    
    public String getOnlineHelpUri() {
    	return configProperties.getProperty("main.onlineHelpUri");
    }
	
    @Override
	public String getUserProperty(final String key) {
		return userProperties.getProperty(key);
	}

    @Override
	public String getUserProperty(final String key, final String defaultValue) {
		return userProperties.getProperty(key, defaultValue);
	}

    @Override
	public void setUserProperty(final String key, final String value) {
		// Writing and notifying happen only on an actual change. A null value is a no-op only
		// while the key is unset; otherwise Properties rejects it.
		if (!Objects.equals(value, userProperties.getProperty(key))) {
			userProperties.setProperty(key, value);
			// The complete property set is rewritten on every change. A store failure is only
			// logged, and the in-memory value and listener call still take effect.
			try (final OutputStream os = new FileOutputStream(userPropertiesFile)) {
				userProperties.store(os, "User properties");
			} catch (final IOException ex) {
				log.error("Could not store user properties.", ex);
			}
			
			// The listener receives the key, not the new value.
			if (userPropertyChangeListeners.containsKey(key))
				userPropertyChangeListeners.get(key).accept(key);
		}
	}
    
    /**
     * Registers a user property listener for a specific property.
     * <p>The listeners are informed about changed user properties.</p>
     * 
     * @param key the key of the property of interest.
     * @param listener the listener, which receives the key of the changed property.
     */
    public void setUserPropertyChangeListener(final String key, final Consumer<String> listener) {
    	// One listener per key; registering again replaces the previous one.
    	userPropertyChangeListeners.put(key, listener);
    }
    
	/**
	 * Returns a snapshot of the currently complete map of user properties.
	 * <p>Changes on the resulting map do <i>not</i> affect AppConfig itself!</p>
	 * 
	 * @return A snapshot of the current user properties.
	 */
	public Map<String,String> getUserPropertiesSnapshot() {
		// A new map is built on each call. The casts rely on all keys and values being strings.
		return userProperties.entrySet().stream()
				.collect(Collectors.toMap(e -> (String) e.getKey(), e -> (String) e.getValue()));
	}

	public void removeUserPropertyChangeListener(final String key) {
		userPropertyChangeListeners.remove(key);
	}
    
    /**
     * Gets a configured string property.
     * <p>Overriding order: default << config << user << system property</p>
     * 
     * @param key
     * @param defaultValue
     * @return the overridden value
     */
    public String getStringProperty(final String key, final String defaultValue) {
    	// Later sources win. For example, config a=1, user a=2 and -Da=3 give "3"; without -Da the
    	// result is "2".
    	String value = configProperties.getProperty(key, defaultValue);
    	value = userProperties.getProperty(key, value);
    	return System.getProperty(key, value);
    }
    
    /**
     * See {@link #getStringProperty(String, String)}
     * 
     * @param key
     * @param defaultValue
     * @return the overridden value
     */
    public int getIntProperty(final String key, final int defaultValue) {
    	String value = configProperties.getProperty(key, String.valueOf(defaultValue));
    	value = userProperties.getProperty(key, value);
    	// Only the winning value is parsed. A non-numeric value there throws NumberFormatException
    	// instead of falling back to the default.
    	return Integer.parseInt(System.getProperty(key, value));
    }
    
    /**
     * See {@link #getStringProperty(String, String)}
     * 
     * @param key
     * @param defaultValue
     * @return the overridden value
     */
    public double getDoubleProperty(final String key, final double defaultValue) {
    	String value = configProperties.getProperty(key, String.valueOf(defaultValue));
    	value = userProperties.getProperty(key, value);
    	return Double.parseDouble(System.getProperty(key, value));
    }
 
    /**
     * See {@link #getStringProperty(String, String)}
     * 
     * @param key
     * @param defaultValue
     * @return the overridden value
     */
    public boolean getBoolProperty(final String key, final boolean defaultValue) {
    	String value = configProperties.getProperty(key, String.valueOf(defaultValue));
    	value = userProperties.getProperty(key, value);
    	// Any value other than "true", ignoring case, yields false.
    	return Boolean.parseBoolean(System.getProperty(key, value));
    }

	private void initUserAppDir() {
		// The inventory lists one path per line, relative to the app-defaults resource directory.
		// Every listed file is copied each time this runs, overwriting existing user copies.
		try (final BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/app-defaults-inventory.txt")))) {
			while (reader.ready())
				copyResourceFromAppDir(reader.readLine());
		} catch (final Exception ex) {
			throw new RuntimeException("Could not read app defaults inventory.", ex);
		}
	}

	private void copyResourceFromAppDir(final String src) {
		// For example, "icons/a.png" is copied from "/app-defaults/icons/a.png" to
		// "<userAppDir>/icons/a.png".
		copyResource("/app-defaults/" + src, new File(getUserAppDir(), src));
	}

	private void copyResource(final String from, final File to) {
		final URL inputUrl = this.getClass().getResource(from);
		try {
			// Commons IO creates missing parent directories and overwrites the target. A missing
			// resource or an IOException is logged and the remaining entries are still copied.
			if (inputUrl == null)
				throw new FileNotFoundException(from);
			FileUtils.copyURLToFile(inputUrl, to);
		} catch (final IOException ex) {
			log.error("Could not copy resource: '" + from + "' to '" + to + "'");
		}
	}
}
