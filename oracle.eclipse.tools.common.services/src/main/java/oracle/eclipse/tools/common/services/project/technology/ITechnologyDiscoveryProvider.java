package oracle.eclipse.tools.common.services.project.technology;

import java.util.Set;

/**
 * Technology discovery providers are used by platform clients to compute the set of {@link ITechnologyExtension}
 * of that project. This information will be exposed using {@link Project#getTechnologyExtensions()}
 * 
 * @noimplement
 * @hidden
 */
public interface ITechnologyDiscoveryProvider 
{
    /**
     * Computes and wraps the set of current technologies associated with a project.
     * 
     * @return {@link Set<ITechnologyExtension>} an updated and accurate set of {@link ITechnologyExtension}
     *
     */
    public Set<ITechnologyExtension> getActiveTechnologies();
}
