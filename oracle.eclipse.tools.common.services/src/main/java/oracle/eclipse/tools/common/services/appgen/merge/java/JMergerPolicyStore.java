/*
 * Resolves policy files shipped in this plugin's bundle to URLs through the Eclipse FileLocator.
 * getJMergerPolicy always looks in the fixed bundle id and fails with IllegalArgumentException
 * when the path is absent, so its callers get a non-null URL.
 */
package oracle.eclipse.tools.common.services.appgen.merge.java;

import java.net.URL;

import oracle.eclipse.tools.common.services.appgen.Messages;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class JMergerPolicyStore {
	
	public static final String BASIC_POLICY = "policies/jmergePolicy/jmerge-policy.xml";
	
	public static URL getJMergerPolicy( String policyPathId) {
		return toUrl("oracle.eclipse.tools.common.services", policyPathId, true );
	}

	private static final URL toUrl( final String bundleId, final String path, final boolean throwExceptionOnNotFound ) {

		final Bundle bundle = Platform.getBundle( bundleId );
		final URL url = FileLocator.find( bundle, new Path( path ), null );
		// With the flag false, a missing resource is returned as null instead.
		if( url == null && throwExceptionOnNotFound ) {
			final String msg = Messages.bind( Messages.CouldNotFindBundleResource, bundleId, path );
			throw new IllegalArgumentException( msg );
		}
		return url;
	}

}
