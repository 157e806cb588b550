/*
 * Models a dependency on an external URL, owned by the given source artifact. The locator builds
 * one URLArtifact when the reference is created and returns that same instance each time, so
 * createMissingArtifact also yields it. The reference is never missing.
 */
package oracle.eclipse.tools.common.services.dependency.artifact.resource;

import java.net.URL;

import oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactLocator;

public class URLReference extends AbstractArtifactReference {
	private static final long serialVersionUID = 1L;
	private final URL url;
	
	public URLReference(URL url, IArtifact source){
		super(new URLLocator(url), source);
		this.url = url;
	}
	
	@Override
	public String getName() {
		return url.toString();
	}
	
	public String getType() {
		return "url";
	}
	public boolean isMissing() {
		return false;
	}
	@Override
	protected IArtifact createMissingArtifact() {
		return getLocator().locateArtifact();
	}
	
	private static class URLLocator implements IArtifactLocator {
		private static final long serialVersionUID = 1L;
		private URLArtifact artifact;
		
		/**
		 * A null url fails in the URLArtifact constructor with IllegalArgumentException, before
		 * the reference's url field is assigned.
		 */
		private URLLocator(URL url){
			artifact = new URLArtifact(url);
		}
		
		@Override
		public IArtifact locateArtifact() {
			return artifact;
		}
		
	}
}
