package de.zalrarix.mpcore.boot.injection;

import de.zalrarix.mpcore.boot.injection.internal.DefaultInjector;
import de.zalrarix.mpcore.boot.services.Services;

import java.io.PrintStream;

/**
 * The Injector system creates object instances and keeps them in injector contexts. A non-default implementation
 * of {@linkplain Injector} can be provided by a {@linkplain java.util.ServiceLoader} configuration. Otherwise, the default implementation will
 * be used.
 */
public interface Injector
{
  /**
   * Any exception while loading, including zero or several configured implementations, falls back
   * to the shared default injector instead of propagating.
   */
  static Injector get()
  {
    try
    {
      return Services.loadUniqueImplementation(Injector.class);
    }
    catch (Exception exception)
    {
      return DefaultInjector.get();
    }
  }

  InjectorContext rootContext();

  void snapshot(PrintStream out);
}
