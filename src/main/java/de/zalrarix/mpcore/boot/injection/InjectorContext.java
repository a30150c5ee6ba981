package de.zalrarix.mpcore.boot.injection;

import java.util.function.Supplier;

/**
 * A {@linkplain InjectorContext} represents distinct collections of objects and object types to be injected.
 */
public interface InjectorContext
{
  String getContextName();

  /**
   * In the default context, a name returns the same child on every call, and a null name throws.
   */
  InjectorContext childContext(String contextName);

  <C> C get(Class<C> classType);
  <C> C get(Class<C> classType, boolean inherit);

  <C> C get(Class<C> classType, Supplier<C> classSupplier);
  <C> C get(Class<C> classType, Supplier<C> classSupplier, boolean inherit);
}
