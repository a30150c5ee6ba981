package de.zalrarix.mpcore.boot.services;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Predicate;

public class Services
{
  /**
   * The method loads and instantiates a unique implementation of S.
   * If exactly one implementation for S is configured within the service loader configuration system,
   * that implementation is returned. Otherwise, a RuntimeException gets thrown, indicating that
   * no implementation or more than one implementation was found.
   *
   * @param serviceInterface The interface for which exactly one implementation is resolved by using {@link ServiceLoader}.
   * @return The loaded and instantiated object implementing the specified interface. Throws an exception otherwise.
   * @throws RuntimeException if there is not exactly one implementation of S configured via service loader system.
   */
  public static <S> S loadUniqueImplementation(Class<S> serviceInterface)
  {
    // Accepts every provider, so two configured implementations already cause a failure.
    return loadUniqueImplementation(serviceInterface, candidate -> true);
  }

  /**
   * The method loads and instantiates a unique implementation of S.
   * If exactly one configured implementation for S matches the given predicate, that implementation
   * is returned. Otherwise, a RuntimeException gets thrown, indicating that no matching implementation
   * or more than one matching implementation was found.
   *
   * @param serviceInterface The interface for which exactly one implementation is resolved by using {@link ServiceLoader} and the given predicate.
   * @param predicate The predicate which decides which of the configured implementations for the given service interface are picked.
   * @return The loaded and instantiated object implementing the specified interface and matching the given predicate. Throws an exception otherwise.
   * @throws RuntimeException if there is not exactly one implementation of S that matches the given predicate.
   */
  public static <S> S loadUniqueImplementation(Class<S> serviceInterface, Predicate<S> predicate)
  {
    // A new ServiceLoader is created on each call, so every call returns a freshly instantiated
    // provider; nothing is cached here.
    List<S> serviceImpls = new ArrayList<>();

    // Iterating instantiates every configured provider, including those the predicate then
    // rejects.
    Iterator<S> it = ServiceLoader.load(serviceInterface).iterator();
    while (it.hasNext())
    {
      S serviceImpl = it.next();
      if (predicate.test(serviceImpl)) { serviceImpls.add(serviceImpl); }
    }
    // Exactly one match is required; zero and several matches throw with different messages naming
    // the interface's simple name.
    if (serviceImpls.size() == 1) { return serviceImpls.get(0); }
    else if (serviceImpls.size() == 0)
    {
      throw new RuntimeException(String.format("No implementation of %s found.", serviceInterface.getSimpleName()));
    }
    else
    {
      throw new RuntimeException(String.format("More than one implementation of %s found.", serviceInterface.getSimpleName()));
    }
  }
}
