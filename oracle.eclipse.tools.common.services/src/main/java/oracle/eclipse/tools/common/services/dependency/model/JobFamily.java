/*
 * Wraps a resource delta so that equality and hashing follow the wrapped delta alone: two wrappers
 * built from equal deltas compare equal and hash alike.
 */
package oracle.eclipse.tools.common.services.dependency.model;

import oracle.eclipse.tools.common.services.util.HashCodeUtil;

import org.eclipse.core.resources.IResourceDelta;

public class JobFamily {
	private final IResourceDelta	delta;

	public JobFamily(IResourceDelta delta) {
		this.delta = delta;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof JobFamily && delta.equals(((JobFamily)object).delta)) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		HashCodeUtil hcu = HashCodeUtil.newInstance();
		hcu.hash(delta);
		return hcu.getHashCode();
	}
}
