/*
 * Adapts workspace resources, Java types and compilation units to artifacts in the shared
 * dependency model held by DependencyModelManager. Resources and compilation units map to their
 * resource artifact, which is created if absent. Types are looked up by fully qualified name among
 * the artifacts owned by their project. Any other object, or one that fails the checks, adapts to
 * null.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.internal;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.TypeArtifact;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class ArtifactAdapterFactory implements IAdapterFactory
{
	@Override
	public Object getAdapter (Object adaptableObject, Class adapterType)
	{
        if (adaptableObject instanceof IResource)
        {
            final IResource resource = (IResource) adaptableObject;
            // Inaccessible resources, closed or missing, and team-private members such as
            // version-control metadata get no artifact, so they never enter the model.
            if (resource.isAccessible() && !resource.isTeamPrivateMember())
            {
                return DependencyModelManager.getInstance().getModel().ensureResourceArtifact(resource);
            }
        }
        else if (adaptableObject instanceof IType)
        {
            final IType type = (IType) adaptableObject;
            final IProject project = type.getJavaProject().getProject();
            IDependencyModel model = DependencyModelManager.getInstance().getModel();
            // The project's artifact is ensured first, so the type query always has an owner to
            // search under.
            return model.queryArtifactsByOwnerNameAndType(model.ensureResourceArtifact(project), type.getFullyQualifiedName(), TypeArtifact.TYPE);
        }
        else if (adaptableObject instanceof ICompilationUnit)
        {
            final ICompilationUnit compilationUnit = (ICompilationUnit) adaptableObject;
            try
            {
                IResource resource = compilationUnit.getCorrespondingResource();
                // A unit with no underlying resource, such as one inside an archive, yields null;
                // a JavaModelException from the lookup is swallowed and also ends in null.
                if (resource != null && resource.isAccessible() && !resource.isTeamPrivateMember())
                {
                    return DependencyModelManager.getInstance().getModel().ensureResourceArtifact(resource);
                }
            }
            catch (JavaModelException e)
            {
            }
        }
        return null;
	}

	@Override
	public Class[] getAdapterList ()
	{
		return new Class[]{IArtifact.class};
	}
}
