/*
 * Supplies the Injector that Injector.get falls back to when no unique ServiceLoader
 * implementation is found. It is a lazily created single instance that owns one root
 * DefaultInjectorContext, and its snapshot prints a header line before handing off to that context
 * tree.
 */
package de.zalrarix.mpcore.boot.injection.internal;

import de.zalrarix.mpcore.boot.injection.Injector;
import de.zalrarix.mpcore.boot.injection.InjectorContext;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultInjector implements Injector
{
  private static Logger log = LoggerFactory.getLogger(DefaultInjector.class);

  private static DefaultInjector instance = null;

  private final DefaultInjectorContext rootContext;

  public static DefaultInjector get()
  {
    // The first call creates the instance, and later calls return that same object and therefore
    // the same root context.
    if (instance == null)
    {
      instance = new DefaultInjector();
    }
    return instance;
  }

  private DefaultInjector()
  {
    log.debug("Created new Injector instance.");
    this.rootContext = new DefaultInjectorContext();
  }

  @Override
  public InjectorContext rootContext()
  {
    return this.rootContext;
  }

  @Override
  public void snapshot(PrintStream out)
  {
    out.println("Injector:");
    out.println("\t" + Injector.class.getCanonicalName() + " by " + getClass().getCanonicalName());
    this.rootContext.snapshot(out, "\t");
  }
}
