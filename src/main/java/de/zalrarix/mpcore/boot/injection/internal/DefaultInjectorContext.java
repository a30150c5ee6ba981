/*
 * Stores created objects per context and hands them out through the public get overloads, all of
 * which end in the private four-argument get. That method builds a key, checks this context's map,
 * optionally checks the parent's map, and finally runs the supplier and caches the result here.
 * Children are created on demand and kept by name, so snapshot can print the whole tree
 * recursively.
 */
package de.zalrarix.mpcore.boot.injection.internal;

import de.zalrarix.mpcore.boot.injection.InjectorContext;
import de.zalrarix.mpcore.boot.services.Services;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds instances keyed by canonical class name, plus named child contexts; with inherit, a lookup
 * asks the parent before anything is created.
 */
public class DefaultInjectorContext implements InjectorContext
{
  private static Logger log = LoggerFactory.getLogger(DefaultInjectorContext.class);

  @NotNull
  private final String contextName;

  @Nullable
  private final DefaultInjectorContext parent;

  @NotNull
  private final Map<String, DefaultInjectorContext> contexts = new LinkedHashMap<>();
  @NotNull
  private final Map<String, Object> instances = new LinkedHashMap<>();

  /**
   * The root constructor is used by DefaultInjector; a parent of null is what ends inherit
   * lookups.
   */
  DefaultInjectorContext()
  {
    this.contextName = "Root";
    this.parent = null;
    log.debug("Created new InjectorContext instance: " + this.contextName);
  }

  DefaultInjectorContext(@NotNull String contextName, @NotNull DefaultInjectorContext parent)
  {
    this.contextName = Objects.requireNonNull(contextName);
    this.parent = Objects.requireNonNull(parent);
    log.debug("Created new InjectorContext instance: " + this.contextName);
  }

  @NotNull
  @Override
  public String getContextName()
  {
    return this.contextName;
  }

  @Override
  public InjectorContext childContext(@NotNull String contextName)
  {
    // Children are cached by name, so asking twice for "a" returns the same child together with
    // the objects it has stored; a null name throws NullPointerException.
    DefaultInjectorContext contextInstance = contexts.get(Objects.requireNonNull(contextName));
    if (contextInstance != null)
    {
      log.debug("Fetched context instance for: {}.", contextName);
    } else {
      contextInstance = new DefaultInjectorContext(contextName, this);
      contexts.put(contextName, contextInstance);
      log.debug("Created new instance for: " + contextName);
    }
    return contextInstance;
  }

  @NotNull
  @Override
  public <C> C get(@NotNull Class<C> classType)
  {
    return get(classType, true);
  }

  @NotNull
  @Override
  public <C> C get(@NotNull Class<C> classType, boolean inherit)
  {
    // With no supplier given, the object comes from Services.loadUniqueImplementation, which
    // throws unless exactly one implementation is configured; it runs only when no stored instance
    // is found.
    return get(classType, () -> Services.loadUniqueImplementation(classType), inherit);
  }

  @NotNull
  @Override
  public <C> C get(@NotNull Class<C> classType, @NotNull Supplier<C> classSupplier)
  {
    return get(classType, classSupplier, true);
  }

  @NotNull
  @Override
  public <C> C get(@NotNull Class<C> classType, @NotNull Supplier<C> classSupplier, boolean inherit)
  {
    return get("", classType, classSupplier, inherit);
  }

  @NotNull
  private <C> C get(@NotNull String name, @NotNull Class<C> classType, @NotNull Supplier<C> classSupplier, boolean inherit)
  {
    String key = createKey(name, classType);

    // The parent is asked only for what it already stores: nothing is created there, and the
    // parent's own parent is not consulted.
    C instance = getInternal(key);
    // Reached only when this context holds nothing for the key.
    if (instance == null) { instance = inherit && parent != null? parent.getInternal(key) : null; }
    // The supplier's result is stored in this context, not in the parent, so a sibling context
    // asking for the same type gets its own separate object.
    if (instance == null) { instance = getInternal(key, classSupplier); }

    return instance;
  }

  /**
   * Prints this context's objects and then each child one tab deeper, in insertion order because
   * both maps are LinkedHashMaps.
   */
  void snapshot(@NotNull PrintStream out, @NotNull String indent)
  {
    out.println();
    out.println(indent + contextName + ":");
    String newIndent = indent + "\t";
    for (Map.Entry<String, Object> entry: instances.entrySet())
    {
      // The identity hash lets the same object be recognised when it appears under several
      // contexts.
      out.println(newIndent + entry.getKey() + " by " + entry.getValue().getClass().getCanonicalName() + "@" + System.identityHashCode(entry.getValue()));
    }
    for (DefaultInjectorContext context: contexts.values())
    {
      context.snapshot(out, newIndent);
    }
  }


  @NotNull
  private <C> String createKey(@NotNull String name, @NotNull Class <C> classType)
  {
    return Objects.requireNonNull(name).isEmpty()
           ? Objects.requireNonNull(classType).getCanonicalName()
           : name + "@" + Objects.requireNonNull(classType).getCanonicalName();
  }

  @Nullable
  private <C> C getInternal(@NotNull String key)
  {
    @SuppressWarnings("unchecked") C instance = (C) instances.get(Objects.requireNonNull(key));

    return instance;
  }
  @NotNull
  private <C> C getInternal(@NotNull String key, @NotNull Supplier<C> classSupplier)
  {
    C instance = getInternal(Objects.requireNonNull(key));
    if (instance == null)
    {
      instance = classSupplier.get();
      // If a null were stored, getInternal would still find nothing, so every later call would run
      // the supplier again.
      if (instance == null)
      {
        throw new RuntimeException(String.format("Could not get instance for: %s from: %s.", key, contextName));
      }
      // Later calls from this context, or from a child with inherit, return this same object.
      instances.put(key, instance);
      log.debug("Created new instance for: {} from: {}.", key, contextName);
    }

    return instance;
  }
}
