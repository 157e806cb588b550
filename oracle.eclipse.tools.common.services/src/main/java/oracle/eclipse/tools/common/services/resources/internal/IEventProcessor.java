/*
 * Converts one captured change event into an ISequentialResourceChangeEvent when process is
 * called.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

public interface IEventProcessor {
   ISequentialResourceChangeEvent process();
}
