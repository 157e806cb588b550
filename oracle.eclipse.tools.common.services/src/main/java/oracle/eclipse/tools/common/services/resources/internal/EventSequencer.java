/*
 * Hands out increasing sequence numbers from 1 through one atomic counter, so each call gets its
 * own number.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.util.concurrent.atomic.AtomicInteger;

final class EventSequencer {
   private final AtomicInteger counter = new AtomicInteger();

   public int next() {
      return counter.incrementAndGet();
   }
}
