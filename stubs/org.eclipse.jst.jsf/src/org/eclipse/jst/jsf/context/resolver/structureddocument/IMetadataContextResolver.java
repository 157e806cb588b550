/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.context.resolver.structureddocument;

/**
 * Resolves metadata for a structured document context.
 */
public interface IMetadataContextResolver
{
}
