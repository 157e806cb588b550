/*
 * Answers artifact queries by delegating to one dependency model and to ArtifactCategoryManager.
 * Children, referrers and category members come from model queries. Categories and type filters
 * are narrowed per project by their enablement checks; when a check fails, it is logged and that
 * item is dropped. Listener registration goes straight to the model.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.internal;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactCategoryManager;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactController;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactTypeFilter;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactCategory;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.ArtifactException;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModelListener;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ArtifactControllerImpl implements ArtifactController
{
	private final IDependencyModel model;
	private final Set<ArtifactTypeFilter> typeFilters;

	public ArtifactControllerImpl (IDependencyModel model)
	{
		this.model = model;
		// The filter set is taken once here; getFilters only narrows it per project and never
		// reloads it.
		this.typeFilters = ArtifactCategoryManager.getFilters();
	}

	@Override
	public Set<IArtifact> getArtifactChildren (IArtifact artifact)
	{
		return model.queryArtifactsByOwner(artifact);
	}

	public Set<IArtifactReference> getArtifactReferers (IArtifact artifact)
	{
		return model.queryArtifactsByReferredArtifact(artifact);
	}

	public IArtifact[] getRoots (IArtifact artifact) throws ArtifactException
	{
		return null;
	}

	public ResourceArtifact[] getRoots (ResourceArtifact artifact) throws ArtifactException
	{
		return null;
	}

	public boolean isRootSrcFolder (IResource folder)
	{
		return false;
	}

	public boolean isSourceFile (ResourceArtifact artifact)
	{
		return false;
	}

	public boolean isSourceFile (IFile definitionFile)
	{
		return false;
	}

	/**
	 * Categories keep the manager's iteration order; a category whose enablement check throws is
	 * logged and left out rather than failing the whole call.
	 */
	public Set<IArtifactCategory> getAllCategories (IProject project)
	{
		Set<IArtifactCategory> allCategories = new LinkedHashSet<IArtifactCategory>();
		Set<IArtifactCategory> cats = ArtifactCategoryManager.getAllCategories();

		for (IArtifactCategory cat : cats)
		{
			try
			{
				if (cat.isEnabledFor(project))
				{
					allCategories.add(cat);
				}
			}
			catch (CoreException ce)
			{
				LoggingService.logException("oracle.eclipse.tools.common.services", ce);
			}
		}

		return allCategories;
	}

	public Set<IArtifact> getAllArtifactsInCategory (IArtifactCategory category, IProject project)
	{
		Set<String> includedTypes = category.getIncludedTypes();
		// Membership goes by artifact type only: the result is every artifact in the project whose
		// type is one of the category's included types, e.g. included types a and b return the
		// artifacts of type a or b.
		return model.queryArtifactsByTypes(includedTypes, project);
	}

	public Set<ArtifactTypeFilter> getFilters (IProject project)
	{
		// The set is sized for the case where every filter is enabled, so it never has to grow.
		Set<ArtifactTypeFilter> res = new LinkedHashSet<ArtifactTypeFilter>(typeFilters.size(), 1f);
		
		for (ArtifactTypeFilter filter : this.typeFilters)
		{
			try
			{
				if (filter.isEnabledFor(project))
				{
					res.add(filter);
				}
			}
			catch (CoreException ce)
			{
				LoggingService.logException("oracle.eclipse.tools.common.services", ce);
			}
		}

		// The result is read-only, but the filters in it are the same instances held in
		// typeFilters.
		return Collections.unmodifiableSet(res);
	}

	public IArtifactCategory getCategoryFor (IArtifact artifact)
	{
		return ArtifactCategoryManager.categoryFor(artifact);
	}

	public Set<IArtifactCategory> getChildCategories (IArtifact artifact)
	{
		// Child categories are looked up by the artifact's type string, not by the artifact itself
		// as getCategoryFor does.
		return ArtifactCategoryManager.getChildCategoriesFor(artifact.getType());
	}

	@Override
	public void addListener (IDependencyModelListener listener)
	{
		model.addListener(listener);
	}

	@Override
	public void removeListener (IDependencyModelListener listener)
	{
		model.removeListener(listener);
	}
}
