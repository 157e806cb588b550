/*
 * Holds one lazily built problem catalogue for the whole process and hands the same object to
 * every caller. On first use it wraps a new ProblemCatalogue in ThreadSafeProblemCatalogue and
 * adds the indexes from every contributed problem factory.
 */
package oracle.eclipse.tools.common.services.confvalidation;

import java.util.Collection;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.catalogue.problem.ProblemCatalogue;
import oracle.eclipse.tools.common.services.catalogue.problem.ProblemCatalogueIndex;
import oracle.eclipse.tools.common.services.catalogue.problem.ThreadSafeProblemCatalogue;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

public class ProblemCatalogueInstance {
    /**
     * Assigned once under the class lock and never reset.
     */
    private static ProblemCatalogue INSTANCE;
    
    public static ProblemCatalogue getInstance() {
        // Creation and filling both happen inside the lock, so concurrent first callers cannot
        // build two catalogues. None of them gets it back before every factory has run.
        synchronized (ProblemCatalogueInstance.class) {
            if (INSTANCE == null) {
                INSTANCE = new ThreadSafeProblemCatalogue(new ProblemCatalogue());
                ProblemFactoryExtensionLoader loader = new ProblemFactoryExtensionLoader();
                for (final AbstractProblemFactory factory : loader.getExtensions()) {
                    // A factory that throws is logged, and the loop goes on with the next one;
                    // indexes it added before failing stay in the catalogue.
                    SafeRunner.run(new ISafeRunnable() {
                        public void run() throws Exception {
                            Collection<? extends ProblemCatalogueIndex> problems = factory.createProblems();
                            for (ProblemCatalogueIndex index : problems) { 
                                INSTANCE.addIndex(index);
                            }
                        }
                        
                        public void handleException(final Throwable exception) {
                            Activator.log("While trying to load problem catalogue extension", exception);
                        }}
                    );
                }
            }
            return INSTANCE;
        }
    }
}
