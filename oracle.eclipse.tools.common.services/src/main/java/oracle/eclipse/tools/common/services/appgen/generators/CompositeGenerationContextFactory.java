/*
 * Combines several context factories so a caller can treat them as one IGenerationContextFactory.
 * Each query walks the registered factories in the order they were added and joins their lists
 * into a new list.
 */
package oracle.eclipse.tools.common.services.appgen.generators;

import java.util.ArrayList;
import java.util.List;

public class CompositeGenerationContextFactory implements
		IGenerationContextFactory {

	private final List<IGenerationContextFactory> contextFactories =
			new ArrayList<IGenerationContextFactory>();

	/**
	 * Null factories are ignored, so the loops below never need to check the factory itself.
	 */
	public void add(IGenerationContextFactory generationContextFactory) {
		if (generationContextFactory != null) {
			contextFactories.add(generationContextFactory);
		}
	}

	public List<IGenerationContext> getGenerationContexts()
			throws GenerationException {
		List<IGenerationContext> genContexts = new ArrayList<IGenerationContext>();

		for (IGenerationContextFactory factory : contextFactories) {
			// A GenerationException from any factory propagates at once and discards the contexts
			// gathered so far; a null list is skipped.
			List<IGenerationContext> contexts = factory.getGenerationContexts();
			if (contexts != null) {
				genContexts.addAll(contexts);
			}
		}
		return genContexts;
	}

	@Override
	public List<IGenerationParticipant> getGenerationParticipants() {
		List<IGenerationParticipant> genParticipants =
				new ArrayList<IGenerationParticipant>();
		for (IGenerationContextFactory factory : contextFactories) {
			List<IGenerationParticipant> participants =
					factory.getGenerationParticipants();
			if (participants != null) {
				genParticipants.addAll(participants);
			}
		}
		return genParticipants;
	}
}
