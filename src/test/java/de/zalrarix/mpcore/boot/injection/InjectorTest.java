/*
 * Checks the default Injector. Injector.get() always returns the same DefaultInjector, and each
 * named child context is created once. A plain get in a child reuses an instance the root already
 * holds, while get with false keeps a separate one in the child. A supplier returning null is
 * refused, and a type without a supplier is loaded as a service. The snapshot test reads the
 * printed tree of contexts and bindings.
 */
package de.zalrarix.mpcore.boot.injection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalrarix.mpcore.boot.injection.internal.DefaultInjector;
import de.zalrarix.mpcore.boot.services.ServicesTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

public class InjectorTest
{
  @Test
  void contextsCreateOnceAndInheritFromTheirParent()
  {
    Injector injector = Injector.get();
    assertInstanceOf(DefaultInjector.class, injector);
    assertSame(injector, Injector.get());
    InjectorContext root = injector.rootContext();
    InjectorContext child = root.childContext("child");
    assertSame(child, root.childContext("child"));

    StringBuilder rootOwn = root.get(StringBuilder.class, StringBuilder::new);
    assertSame(rootOwn, child.get(StringBuilder.class, StringBuilder::new));
    StringBuilder childOwn = child.get(StringBuilder.class, StringBuilder::new, false);
    assertNotSame(rootOwn, childOwn);
    assertSame(childOwn, child.get(StringBuilder.class, StringBuilder::new, false));

    // The root holds no AtomicLong, so the sibling context does not see child's instance.
    AtomicLong childLong = child.get(AtomicLong.class, AtomicLong::new);
    assertNotSame(childLong, root.childContext("sibling").get(AtomicLong.class, AtomicLong::new));

    // A null from the supplier raises a RuntimeException and binds nothing, so the next get with a
    // real supplier yields 7.
    assertThrows(RuntimeException.class, () -> root.get(Integer.class, () -> null));
    assertEquals(7, root.get(Integer.class, () -> 7));
    // Without a supplier the implementation comes from the same service configuration that
    // ServicesTest uses.
    assertInstanceOf(ServicesTest.SingleImpl.class, root.get(ServicesTest.Single.class));
  }

  @Test
  void snapshotPrintsTheContextTree()
  {
    InjectorContext root = Injector.get().rootContext();
    root.get(Thread.class, Thread::new);
    Thread own = root.childContext("snapshot").get(Thread.class, Thread::new, false);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Injector.get().snapshot(new PrintStream(out, true));

    String text = out.toString();
    assertTrue(text.contains("\t" + Injector.class.getCanonicalName() + " by " + DefaultInjector.class.getCanonicalName()), text);
    assertTrue(text.contains("\n\tRoot:\n"), text);
    // The child's entry is indented one level deeper than Root and prints the instance as class
    // name, '@' and identity hash.
    assertTrue(text.contains("\n\t\tsnapshot:\n\t\t\tjava.lang.Thread by java.lang.Thread@" + System.identityHashCode(own)), text);
  }
}
