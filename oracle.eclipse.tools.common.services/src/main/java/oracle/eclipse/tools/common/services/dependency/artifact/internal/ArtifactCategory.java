/*
 * Builds one artifact category from a plug-in extension element: its id, a single parent that is
 * either an artifact type or another category, the artifact types it includes, the ids of its
 * sub-categories, and an optional enablement expression. Parent and sub-category ids are turned
 * into category objects through ArtifactCategoryManager only on first request, and the result is
 * then cached, so the manager must know those categories by then. isEnabledFor decides per project
 * whether the category applies.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.internal;

import static oracle.eclipse.tools.util.PluginUtil.findOptionalElement;
import static oracle.eclipse.tools.util.PluginUtil.findRequiredAttribute;
import static oracle.eclipse.tools.util.PluginUtil.findRequiredElement;
import static oracle.eclipse.tools.util.PluginUtil.reportMissingElement;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactCategoryManager;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactCategory;
import oracle.eclipse.tools.util.PluginUtil.InvalidExtensionException;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ArtifactCategory implements IArtifactCategory
{
    private final String id;
    private final String parentCategoryID;
    /**
     * Filled in from parentCategoryID on the first getParentCategory call; it stays null when the
     * parent is an artifact type.
     */
    private IArtifactCategory parentCategory = null;
    private final String parentArtifactType;
    /**
     * Resolved from subCategoriesIDs on the first getChildCategories call and reused after that.
     */
    private Set<IArtifactCategory> subCategories = null;
    private final Set<String> subCategoriesIDs;
    private final Set<String> includedTypes;
    private final Expression expression;

    public ArtifactCategory(IConfigurationElement artifactCategoryElem, Expression expression)
            throws InvalidExtensionException
    {
        // get category detail
        this.id = findRequiredAttribute(artifactCategoryElem, "category-id");

        // get parent
        IConfigurationElement parentElem = findRequiredElement(artifactCategoryElem, "parent");

        IConfigurationElement parentArtifactElem = findOptionalElement(parentElem, "artifact");
        IConfigurationElement parentCategoryElem = findOptionalElement(parentElem, "category");

        // A parent element with neither child is reported and rejected; when both are present, the
        // artifact parent wins and the category child is ignored.
        if (parentArtifactElem == null && parentCategoryElem == null)
        {
            reportMissingElement(parentElem, "[artifact | category]");
            throw new InvalidExtensionException();
        }
        else if (parentArtifactElem != null)
        {
            this.parentArtifactType = findRequiredAttribute(parentArtifactElem, "id");
            this.parentCategoryID = null;
        }
        else
        {
            this.parentCategoryID = findRequiredAttribute(parentCategoryElem, "id");
            this.parentArtifactType = null;
        }

        // get artifact-types
        IConfigurationElement[] artifactTypeElems = artifactCategoryElem.getChildren("artifact-type");
        // A capacity equal to the element count with load factor 1 holds every entry without
        // rehashing, e.g. three type ids fit a table of three; the linked set keeps declaration
        // order and collapses a repeated id to one entry.
        Set<String> types = new LinkedHashSet<String>(artifactTypeElems.length, 1f);
        for (IConfigurationElement artifactTypeElem : artifactTypeElems)
        {
            String typeID = findRequiredAttribute(artifactTypeElem, "type-id");
            types.add(typeID);
        }
        this.includedTypes = Collections.unmodifiableSet(types);

        // get sub categories
        IConfigurationElement[] subCategoryElems = artifactCategoryElem.getChildren("sub-category");
        Set<String> subCats = new LinkedHashSet<String>(subCategoryElems.length, 1f);
        for (IConfigurationElement subCategoryElem : subCategoryElems)
        {
            String catID = findRequiredAttribute(subCategoryElem, "id");
            subCats.add(catID);
        }
        this.subCategoriesIDs = Collections.unmodifiableSet(subCats);

        this.expression = expression;
    }

    @Override
    public String getParentArtifactType() throws IllegalStateException
    {
        // Valid only when the parent is an artifact type; callers should check getParentType
        // first.
        if (parentArtifactType == null)
        {
            throw new IllegalStateException();
        }

        return parentArtifactType;
    }

    @Override
    public IArtifactCategory getParentCategory() throws IllegalStateException
    {
        if (parentCategoryID == null)
        {
            throw new IllegalStateException();
        }

        // Locking on the id keeps concurrent first calls from resolving the parent twice; if the
        // manager returns null, the next call looks it up again.
        synchronized (parentCategoryID)
        {
            if (parentCategory == null)
            {
                parentCategory = ArtifactCategoryManager.categoryFor(parentCategoryID);
            }
        }

        return parentCategory;
    }

    public IArtifactCategory.PARENT_TYPE getParentType()
    {
        // A null category id means the constructor took the artifact branch, so the parent is
        // reported as ARTIFACT.
        return (parentCategoryID == null) ? PARENT_TYPE.ARTIFACT : PARENT_TYPE.CATEGORY;
    }

    @Override
    public String getCategoryId()
    {
        return id;
    }

    @Override
    public Set<IArtifactCategory> getChildCategories() throws IllegalArgumentException
    {
        // The whole set is built under the lock, so no caller sees it half filled; each id is
        // resolved once, in declaration order.
        synchronized (subCategoriesIDs)
        {
            if (subCategories == null)
            {
                subCategories = new LinkedHashSet<IArtifactCategory>(subCategoriesIDs.size());

                for (String catID : subCategoriesIDs)
                {
                    IArtifactCategory cat = ArtifactCategoryManager.categoryFor(catID);
                    subCategories.add(cat);
                }
            }
        }

        return subCategories;
    }

    @Override
    public Set<String> getIncludedTypes()
    {
        return includedTypes;
    }

    public boolean isEnabledFor(IProject project) throws CoreException
    {
        // With no enablement expression, the category applies to every project.
        if (expression == null)
        {
            return true;
        }

        // The project is the default variable the expression tests, and plug-in activation is
        // allowed so that property testers from inactive plug-ins can run.
        EvaluationContext evalContext = new EvaluationContext(null, project);
        evalContext.setAllowPluginActivation(true);

        // FALSE and NOT_LOADED both count as disabled.
        if (EvaluationResult.TRUE == expression.evaluate(evalContext))
        {
            return true;
        }

        return false;
    }

    public String toString()
    {
        return getCategoryId();
    }
}
