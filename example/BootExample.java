/*
 * Configures the application under the directory given as first argument with no data exchange
 * directory, then prints its name, release and user directory. Each further key=value argument is
 * stored as a user property. Finally it fetches a StringBuilder through the injector's root
 * context and another through a child context that asks for its own instance, and prints the whole
 * context tree.
 */
import de.zalrarix.mpcore.boot.config.AppConfig;
import de.zalrarix.mpcore.boot.injection.Injector;
import de.zalrarix.mpcore.boot.injection.InjectorContext;

import java.io.File;

/**
 * A caller of the library: configures the application under a root directory, sets user
 * properties given as key=value, and uses the injector's contexts.
 * Usage: java -cp ... example/BootExample.java DIR [key=value ...]
 */
public class BootExample
{
  public static void main(String[] args)
  {
    AppConfig config = AppConfig.get().configure(new File(args[0]), null);
    System.out.println("App name: " + config.getAppName());
    System.out.println("Release: " + config.getReleaseVersion());
    System.out.println("Last used release: " + config.getLastUsedReleaseVersion());
    System.out.println("User application directory: " + config.getUserAppDir());

    for (int i = 1; i < args.length; i++)
    {
      // Limit 2 keeps any further '=' in the value, so "a=b=c" gives key "a" and value "b=c".
      String[] keyValue = args[i].split("=", 2);
      config.setUserProperty(keyValue[0], keyValue[1]);
    }
    System.out.println("User properties: " + config.getUserPropertiesSnapshot());

    InjectorContext root = Injector.get().rootContext();
    StringBuilder shared = root.get(StringBuilder.class, StringBuilder::new);
    // Passing false keeps a separate instance in the child instead of reusing the root's, so the
    // comparison below prints true.
    StringBuilder own = root.childContext("example").get(StringBuilder.class, StringBuilder::new, false);
    System.out.println("Child has its own instance: " + (shared != own));
    Injector.get().snapshot(System.out);
  }
}
