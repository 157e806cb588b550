/*
 * Presents several navigation-case providers for one document as a single provider, and offers
 * static helpers to obtain the provider for a file and to filter artifacts by name. Each instance
 * method asks createComposedServiceList for the providers on every call: case lookups merge all
 * providers' results into a set, while target lookups return the first non-null answer in list
 * order.
 */
package oracle.eclipse.tools.common.services.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.documentservices.TechComposingDocumentService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Factory for {@link INavigationCaseProvider} documents. To use this service on a file
 * {@link #getNavigationCaseProvider(IFile)} should be invoked passing the file.
 */
public class NavigationCaseDocumentServiceFactory extends TechComposingDocumentService<INavigationCaseProvider>
        implements INavigationCaseProvider
{
    /**
     * Adapts the file to an IDocument and that document to the provider; a null file or a failed
     * adaptation at either step returns null.
     */
    public static INavigationCaseProvider getNavigationCaseProvider(final IFile file)
    {
        if (file != null)
        {
            final IDocument document = file.getAdapter(IDocument.class);

            if (document != null)
            {
                return document.getAdapter(INavigationCaseProvider.class);
            }
        }

        return null;
    }

    /**
     * Returns a new list that keeps the input order.
     */
    public static Collection<? extends IArtifact> filterByName(final Collection<? extends IArtifact> artifacts,
            final String name)
    {
        // The initial capacity is only a sizing guess. A null name matches artifacts whose name is
        // null, because ObjectUtil.equalObjects is used.
        final List<IArtifact> namedArtifacts = new ArrayList<IArtifact>(artifacts.size() / 2);

        for (final IArtifact artifact : artifacts)
        {
            if (ObjectUtil.equalObjects(name, artifact.getName()))
            {
                namedArtifacts.add(artifact);
            }
        }

        return namedArtifacts;
    }

    public NavigationCaseDocumentServiceFactory(final IDocument doc)
    {
        super(doc);
    }

    @Override
    public Collection<? extends IArtifact> getFromNavigationCases()
    {
        final List<INavigationCaseProvider> providers = createComposedServiceList(INavigationCaseProvider.class);
        // A HashSet drops cases reported by more than one provider, as judged by IArtifact
        // equality, and does not keep provider order; each call builds a fresh set.
        final Set<IArtifact> artifacts = new HashSet<IArtifact>();

        for (final INavigationCaseProvider provider : providers)
        {
            artifacts.addAll(provider.getFromNavigationCases());
        }

        return artifacts;
    }

    @Override
    public Collection<? extends IArtifact> getToNavigationCases()
    {
        final List<INavigationCaseProvider> providers = createComposedServiceList(INavigationCaseProvider.class);
        // Same merge as getFromNavigationCases, applied to the to cases.
        final Set<IArtifact> artifacts = new HashSet<IArtifact>();

        for (final INavigationCaseProvider provider : providers)
        {
            artifacts.addAll(provider.getToNavigationCases());
        }

        return artifacts;
    }

    @Override
    public IArtifact getToArtifact(final IArtifact navigationCase)
    {
        // Providers earlier in the list take precedence; e.g. if the first returns null and the
        // second returns an artifact, the second's artifact is returned and later providers are
        // not asked.
        final List<INavigationCaseProvider> providers = createComposedServiceList(INavigationCaseProvider.class);
        for (final INavigationCaseProvider provider : providers)
        {
            final IArtifact artifact = provider.getToArtifact(navigationCase);
            if (artifact != null)
            {
                return artifact;
            }
        }
        return null;
    }

    @Override
    public IResource getToArtifactResource(final IArtifact navigationCase, final IArtifact toArtifact)
    {
        // Stops at the first provider that resolves a resource; null when none does.
        final List<INavigationCaseProvider> providers = createComposedServiceList(INavigationCaseProvider.class);
        for (final INavigationCaseProvider provider : providers)
        {
            final IResource res = provider.getToArtifactResource(navigationCase, toArtifact);
            if (res != null)
            {
                return res;
            }
        }
        return null;
    }
}
