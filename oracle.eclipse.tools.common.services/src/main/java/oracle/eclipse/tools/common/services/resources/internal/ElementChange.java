/*
 * Captures one Java element delta as an IElementChange. The constructor reads the element, the
 * kind, the source and target of a move, and the flags, which are translated through FLAG and KIND
 * and made unmodifiable. It also keeps the delta itself for callers that need more.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.common.services.resources.IElementChange;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;

final class ElementChange implements IElementChange {
   private final Set<FLAG> flags;
   private final KIND kind;
   private final IJavaElement element;
   private final IJavaElement movedFromElement;
   private final IJavaElement movedToElement;
   private final IJavaElementDelta delta;

   /**
    * The values are read once here; the getters return these stored values and do not ask the
    * delta again.
    */
   ElementChange(IJavaElementDelta delta) {
      this.delta = delta;
      element = delta.getElement();
      flags = Collections.unmodifiableSet(FLAG
         .fromIJavaElementChangeEventFlags(delta.getFlags()));

      kind = KIND.fromIJavaElementChangeEventKind(delta.getKind());
      movedToElement = delta.getMovedToElement();
      movedFromElement = delta.getMovedFromElement();
   }

   public Set<FLAG> getFlags() {
      return flags;
   }

   public KIND getKind() {
      return kind;
   }

   public IJavaElement getElement() {
      return element;
   }

   public IJavaElement getMovedFroElement() {
      return movedFromElement;
   }

   public IJavaElement getMovedToElement() {
      return movedToElement;
   }

   public IJavaElementDelta getDelta() {
      return delta;
   }
}
