/*
 * Checks Services.loadUniqueImplementation against the test service configurations. A single
 * implementation is instantiated anew on each call, and a filter can narrow two candidates to one.
 * Zero or several candidates raise a RuntimeException naming the interface.
 */
package de.zalrarix.mpcore.boot.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The interfaces below are configured in src/test/resources/META-INF/services.
 */
public class ServicesTest
{
  public interface Single {}
  public interface Missing {}
  public interface Twice {}

  public static class SingleImpl implements Single {}
  public static class First implements Twice {}
  public static class Second implements Twice {}

  @Test
  void loadsExactlyOneImplementation()
  {
    Single single = Services.loadUniqueImplementation(Single.class);
    assertInstanceOf(SingleImpl.class, single);
    assertNotSame(single, Services.loadUniqueImplementation(Single.class));
    // Twice has two implementations, and the predicate keeps only Second, which makes it unique.
    assertInstanceOf(Second.class, Services.loadUniqueImplementation(Twice.class, candidate -> candidate instanceof Second));

    RuntimeException none = assertThrows(RuntimeException.class, () -> Services.loadUniqueImplementation(Missing.class));
    assertEquals("No implementation of Missing found.", none.getMessage());
    // Without a filter, the two implementations of Twice are refused.
    RuntimeException two = assertThrows(RuntimeException.class, () -> Services.loadUniqueImplementation(Twice.class));
    assertEquals("More than one implementation of Twice found.", two.getMessage());
  }
}
