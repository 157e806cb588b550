package oracle.eclipse.tools.common.services.tests.dm;

import oracle.eclipse.tools.common.services.dependency.artifact.storage.internal.MemoryStore;

/**
 * A client's artifact store: the in-memory store under another name.
 */
public class DmArtifactStore extends MemoryStore
{
}
