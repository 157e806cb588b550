/*
 * Reads AbstractConfigValidationDelegate implementations contributed through the
 * "validationDelegate" extension point of the "oracle.eclipse.tools.common.services" plug-in. It
 * uses the base class-extension reader with the "delegate" element, its "class" attribute and
 * NO_SORT. Callers share the single INSTANCE created when the class loads. Any CoreException
 * raised while loading a contributed class is written to the plug-in log as an ERROR status.
 */
package oracle.eclipse.tools.common.services.confvalidation;

import oracle.eclipse.tools.common.services.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.jsf.common.internal.pde.AbstractSimpleClassExtensionRegistryReader;

/**
 * Extension registry for {@link AbstractConfigValidationDelegate}.
 *
 */
public class ValidationDelegateExtensionRegistry extends AbstractSimpleClassExtensionRegistryReader<AbstractConfigValidationDelegate> {
	/**
	 * @see AbstractSimpleClassExtensionRegistryReader#AbstractSimpleClassExtensionRegistryReader(String,
	 *      String, String, String, int)
	 */
	protected ValidationDelegateExtensionRegistry() {
		super("oracle.eclipse.tools.common.services", "validationDelegate", //$NON-NLS-1$ //$NON-NLS-2$
				"delegate", "class", NO_SORT); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The singleton instance.
	 */
	public static final ValidationDelegateExtensionRegistry INSTANCE = new ValidationDelegateExtensionRegistry();

	/*
	 * Handle classload failures
	 */
	protected void handleLoadFailure (final CoreException ce) {
		Activator.getDefault().getLog(). log(new Status(Status.ERROR, "oracle.eclipse.tools.common.services", //$NON-NLS-1$
			"Loading validation delegate extension points", ce)); //$NON-NLS-1$
	}
}
