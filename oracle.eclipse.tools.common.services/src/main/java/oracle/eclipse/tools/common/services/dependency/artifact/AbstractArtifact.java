package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IProject;

/**
 * Root implementation of {@link IArtifact}.
 * <p>
 * <b>[Serialization Note]</b><br>
 * This type supplies its own implementation of writeObject, which writes the references as members of an
 * ArrayList; readObject reverses the process.
 * </p>
 * <p>
 * <b>[Threading Note]</b><br>
 * This class maintains a single {@link Set} of {@link IArtifactReference}s internally.  Mutation and read
 * operations are serialized by locking that {@link Set}.
 * </p>
 */
public abstract class AbstractArtifact implements IArtifact, Serializable {
	private static final long serialVersionUID = 1L;

	private final ResourceLocation location;

	/**
	 * This set is also the lock for all reference state, including
	 * tempRefStorePostDeserialization.
	 */
	protected final Set <IArtifactReference> references = new LinkedHashSet <IArtifactReference>();

	/**
	 * List of artifact references read out of the stream at {@link #readObject(ObjectInputStream)} time,
	 * to be later synchronized into the permanent effective {@link Set} of references at first-access time.
	 * <p>
	 * This field will be <code>null</code> if there was no serialized data to restore.
	 */
	protected List <IArtifactReference> tempRefStorePostDeserialization = null;

	/**
	 * Cached hash code; not serialized.
	 */
	private transient volatile int hashCode = 0;

	protected AbstractArtifact(final ResourceLocation location) {
		this.location = location;
	}

	@Override
	public ResourceLocation getLocation() {
		return location;
	}

	/**
	 * This method MUST be called from a synchronized section of code.
	 */
	private void checkAndRestoreReferences() {
		// Moves references read during deserialization into the live set. The pending list is then
		// set to null, so this happens at most once. The caller must hold the references lock.
		if (this.tempRefStorePostDeserialization != null) {
			if (!this.tempRefStorePostDeserialization.isEmpty()) {
				this.references.addAll(this.tempRefStorePostDeserialization);
			}
			this.tempRefStorePostDeserialization = null;
		}
	}

	@Override
	public void addReference(final IArtifactReference reference) {
		synchronized (this.references) {
			this.checkAndRestoreReferences();

			boolean merged = false;
			// A new reference is merged into the first existing reference that accepts it, so at
			// most one is updated. Otherwise it is appended, and the LinkedHashSet keeps insertion
			// order.
			for (final IArtifactReference existingReference : this.references) {
				if (existingReference.canMerge(reference)) {
					merged = true;
					existingReference.merge(reference);
					break;
				}
			}
			if (!merged) {
				this.references.add(reference);
			}
		}
	}
	
	@Override
	public Set<IArtifactReference> getReferences() {
		synchronized(this.references) {
			this.checkAndRestoreReferences();
			// Callers get a copy, so later changes are not visible through the returned set.
			return Collections.unmodifiableSet(new LinkedHashSet<IArtifactReference>(this.references));
		}
	}
	
	@Override
	public void removeReferences(final String collectorID, final ITransactionContext txContext) {
		synchronized (this.references) {
			this.checkAndRestoreReferences();

			final Iterator <IArtifactReference> iter = this.references.iterator();
			while (iter.hasNext()) {
				final IArtifactReference reference = iter.next();
				// Strips this collector's locations. A reference left with no locations is removed
				// and then disposed within the given transaction.
				reference.removeLocations(collectorID);
				if (reference.getLocations().isEmpty()) {
					iter.remove();
					reference.dispose(txContext);
				}
			}
		}
	}

	@Override
	public void removeReferences() {
		synchronized (this.references) {
			this.references.clear();
			// Pending deserialized references are dropped too, otherwise a later access would
			// bring them back.
			this.tempRefStorePostDeserialization = null;
		}
	}

	@Override
	public String toString() {
		return new StringBuilder(this.getType()).append("[").append(this.getName()).append("] @ ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append((this.getLocation() == null) ? "Unknown" : this.getLocation().toString()).toString(); //$NON-NLS-1$
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof AbstractArtifact) {
			final AbstractArtifact other = (AbstractArtifact) obj;

			final ResourceLocation location = this.getLocation();
			final IProject project = this.getProject();

			if (this.getName().equals(other.getName()) && this.getType().equals(other.getType())
					&& (location == null ? other.getLocation() == null : location.equals(other.getLocation()))
					&& (project == null ? other.getProject() == null : project.equals(other.getProject()))) {
				return true;
			}
			else {
				return false;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		// The hash is cached lazily, and 0 means not yet computed. Name, type, location and
		// project must not change once hashed, because equals compares the same four values.
		if (this.hashCode == 0) {
			final HashCodeUtil hcu = HashCodeUtil.newInstance();
			hcu.hash(this.getName());
			hcu.hash(this.getType());
			hcu.hash(this.getLocation());
			hcu.hash(this.getProject());
			this.hashCode = hcu.getHashCode();
		}
		return this.hashCode;
	}

	private void writeObject(final ObjectOutputStream out) throws IOException {
  		synchronized (this.references) {
			// Pending references are merged before writing, so the stream holds the location and
			// then the complete list as an ArrayList. readObject reads them back in that same
			// order.
			this.checkAndRestoreReferences();
			out.writeObject(this.location);
			out.writeObject(new ArrayList<IArtifactReference>(this.references));
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(final ObjectInputStream in)
			throws IOException, ClassNotFoundException, IllegalAccessException {

		SerializationUtil su = SerializationUtil.forInput(in);
		// Field initializers of a Serializable class do not run on deserialization. Both final
		// fields are therefore set here, and references gets a fresh empty set.
		su.readFinalFieldFromStream(this, "location", ResourceLocation.class);
		su.setFinalField(this, "references", Set.class, new LinkedHashSet <IArtifactReference>());

		final Object value = in.readObject();
		// A null list is accepted and means there are no references. Any other non-List value is
		// rejected.
		if ((value != null) && !(value instanceof List)) {
			throw new IllegalStateException ("Current data in stream is not of correct type."); //$NON-NLS-1$
		}
		// Kept as pending data, and merged into the live set on first access by
		// checkAndRestoreReferences.
		this.tempRefStorePostDeserialization =
				(List <IArtifactReference>) value;
	}

	/**
	 * Add one or more new (temporary) references to the {@link Set} of pre-existing temporary {@link
	 * IArtifactReference}s. This method should strictly be used for artifacts that were deserialized
	 * and are being transferred over.
	 *
	 * @param references the collection of {@link IArtifactReference}s to add; ignored if <code>null</code>
	 */
	protected void addTempReferences(final Collection <IArtifactReference> references) {

		if (references == null) {
			return;
		}

		synchronized (this.references) {
			// The pending list is created on demand. Its contents reach the live set at the next
			// access that calls checkAndRestoreReferences.
			if (this.tempRefStorePostDeserialization == null) {
				this.tempRefStorePostDeserialization = new ArrayList <IArtifactReference>();
			}
			this.tempRefStorePostDeserialization.addAll(references);
		}
	}

}
