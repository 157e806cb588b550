package oracle.eclipse.tools.common.services.dependency.artifact;

import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Used to set the level of noise or information, whichever way you look at it, to be displayed in Views
 * such as the System Navigator (Artifact Navigator in this case).
 * 
 *
 */
public class ArtifactTypeFilter
{
	private final String id;
	/**
	 * Set only in the constructor; setShouldShowType does not change it.
	 */
	private boolean			showType;
	private final Expression expression;
	
	public ArtifactTypeFilter( final IConfigurationElement artifactType, final Expression expression )
		throws PluginUtil.InvalidExtensionException
	{
		this.id = PluginUtil.findRequiredAttribute( artifactType, "filter-id" ); //$NON-NLS-1$
		this.showType = Boolean.valueOf( PluginUtil.findRequiredAttribute( artifactType, "show-by-default" ) ); //$NON-NLS-1$
		this.expression = expression;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	/**
	 * The project is ignored; the value from show-by-default is returned.
	 */
	public boolean shouldShowType( final IProject project )
	{
		return this.showType;
	}
	
	/**
	 * Does nothing; the shown state is fixed by the filter's definition.
	 * 
	 * @param project
	 * @param shouldShowType
	 */
	public void setShouldShowType( final IProject project, final boolean shouldShowType )
	{
	}
	
	/**
	 * Is this enabled for the project. Without a project or an enablement expression the
	 * filter is always enabled.
	 * 
	 * @param project
	 * @return
	 * @throws CoreException
	 */
	public boolean isEnabledFor( final IProject project ) throws CoreException
	{
		if( project == null || this.expression == null )
		{
			return true;
		}
		
		// The project is the default variable, so the enablement expression tests it directly.
		// Plug-in activation is allowed so that property testers from plug-ins not yet started can
		// run.
		EvaluationContext evalContext = new EvaluationContext( null, project );
		evalContext.setAllowPluginActivation( true );
		// Only TRUE enables; FALSE and NOT_LOADED both disable.
		if( EvaluationResult.TRUE == this.expression.evaluate( evalContext ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
