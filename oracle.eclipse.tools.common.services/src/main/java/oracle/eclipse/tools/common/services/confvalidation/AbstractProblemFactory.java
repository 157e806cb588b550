package oracle.eclipse.tools.common.services.confvalidation;

import java.util.Collection;

import oracle.eclipse.tools.common.services.catalogue.problem.ProblemCatalogueIndex;

/**
 * A factory class for contributing problems to a problem catalogue
 */
public abstract class AbstractProblemFactory {
    /**
     * Create, if necessary, and return the problem index entries for this contributor
     * @return non-null, possibly empty, Collection of {@link ProblemCatalogueIndex} instances
     */
    public abstract Collection<? extends ProblemCatalogueIndex> createProblems();
}
