package oracle.eclipse.tools.common.services.refactoring;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReferenceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.IVirtualArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.Range;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.project.app.services.IWebRootResolver;
import oracle.eclipse.tools.common.util.jdt.JavaUtil;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.IResourceChangeDescriptionFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.ResourceChangeChecker;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * Helpers shared by the artifact rename and move participants for turning selections into
 * artifacts, locating the text to replace, and collecting text edits per file.
 */
public class RefactoringUtil {
	public static final String KEY_RANGE = "range";
	public static final String KEY_FILE = "file";

	/**
	 * Tries, in this order, the element itself, an adapter to IArtifact, then an adapter to
	 * IResource whose artifact is found or synthesized by the model. Returns null for a null
	 * element or when no adapter applies.
	 */
	public static IArtifact elementToArtifact(final Object element) {
		if (element == null) {
			return null;
		}
		if (element instanceof IArtifact) {
			return (IArtifact) element;
		}
		final Object adaptedArtifact =
				AdapterManager.getDefault().loadAdapter(element, IArtifact.class.getName());

		if (adaptedArtifact instanceof IArtifact) {
			return (IArtifact) adaptedArtifact;
		}

		final Object adaptedResource =
				AdapterManager.getDefault().loadAdapter(element, IResource.class.getName());

		if (adaptedResource instanceof IResource) {
			return ensureResourceArtifact((IResource) adaptedResource);
		}

		return null;
	}

	/**
	 * Returns the artifact that represents the selected resource.
	 *
	 * @param resource the resource to search the corresponding artifact for.
	 * @return the existing or a synthesized artifact for the selected resource
	 */
	public static IArtifact ensureResourceArtifact(final IResource resource) {
		// Never returns an existing-only result; the model synthesizes an artifact when none is
		// known for the resource.
		return DependencyModelManager.getInstance().getModel()
						.ensureResourceArtifact(resource);
	}

	/**
	 * Used to compute actual {@link Range} on which to perform
	 * {@link TextFileChange text changes}
	 *
	 * @param file Affected file
	 * @param oldRange range which includes {@link Range} to be modified
	 * @param oldtext the old text that should be changed
	 * @return the correct {@link Range range} to replace
	 */
	public static Range getReplaceRange(final IFile file, final Range oldRange,
			final String oldtext) {
		Assert.isNotNull(file);
		Assert.isNotNull(oldRange);
		Assert.isTrue(file.exists());

		// A null string here means the file could not be read, so no range can be computed.
		final String rangeText = getRangeString(file, oldRange);
		if (rangeText == null) {
			return null;
		}

		// handle an empty artifact
		if (oldtext != null && oldtext.equals("")
				&& rangeText.matches("\\s*<[a-zA-Z\\-]+>\\s*</[a-zA-Z\\-]+>\\s*")) {
			return new Range(oldRange.getOffset() + rangeText.indexOf('>') + 1, 0);
		}

		// Only the first occurrence counts. For "<x>foo</x>" at offset 100 and old text "foo", the
		// result is (103, 3). An empty old text that did not match the pattern gives (offset, 0).
		final int oldTextIndx = oldtext == null ? -1 : rangeText.indexOf(oldtext);
		if (oldTextIndx != -1 && oldtext != null) {
			return new Range(oldRange.getOffset() + oldTextIndx, oldtext.length());
		}
		return null;
	}

	/**
	 * Reads the text covered by a range, decoding the file as UTF-8, so offset and length count
	 * characters, not bytes. Returns null if the contents cannot be read.
	 */
	public static String getRangeString(final IFile file,
			final Range range) {
		Assert.isNotNull(file);
		Assert.isNotNull(range);
		Assert.isTrue(file.exists());

		InputStream is = null;

		try {
			is = file.getContents();
			final BufferedReader in =
					new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			// Offset and length are longs, but the buffer size is cast to int.
			in.skip(range.getOffset());
			final CharBuffer buffer = CharBuffer.allocate((int) range.getLength());
			in.read(buffer);
			buffer.rewind();
			return buffer.toString();
		} catch (final CoreException e) {
			LoggingService.logException("oracle.eclipse.tools.common.services", e);
		} catch (final IOException e) {
			LoggingService.logException("oracle.eclipse.tools.common.services", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
					/* should not happen */
				}
			}
		}
		return null;
	}

	/**
	 * Adds text changes that replace the old name by the new name at every
	 * resource location of the given artifact references.
	 *
	 * @param processor the refactoring processor
	 * @param change Change to which the changes are to be applied
	 * @param artifactReferences the artifact references
	 * @param oldName the old name
	 * @param newName the new name
	 * @param fileToTextChangeMap cache of the text changes per file
	 */
	public static void createChangesForArtifactReferences(
			final RefactoringProcessor processor,
			final CompositeChange change, final Set<IArtifactReference> artifactReferences, final String oldName, final String newName,
			final Map<IFile, TextChange> fileToTextChangeMap) {

		// Locations without a resource location are skipped.
		for (final IArtifactReference reference : artifactReferences) {
			for (final IArtifactReferenceLocation location : reference
					.getLocations()) {
				final ResourceLocation resLocation = location
						.getResourceLocation();
				if (resLocation != null) {
					createChangeForLocation(processor, oldName, newName, resLocation, change, fileToTextChangeMap);
				}
			}
		}
	}

	/**
	 * Adds a text edit that replaces the old name by the new name at the
	 * given resource location.
	 *
	 * @param processor the refactoring processor
	 * @param oldName the old name
	 * @param newName the new name
	 * @param resLocation the location of source artifact reference to be be modified
	 * @param change Change to which the changes are to be applied
	 * @param fileToTextChangeMap cache of the text changes per file
	 */
	public static void createChangeForLocation(final RefactoringProcessor processor,
			final String oldName, final String newName,
			final ResourceLocation resLocation, final CompositeChange change,
			final Map<IFile, TextChange> fileToTextChangeMap) {

		// Only existing files with a range get an edit; anything else is ignored without a status.
		final IResource resource = resLocation.getResource();

		if (resource instanceof IFile) {
			if (resource.exists()) {
				final IFile file = (IFile) resource;
				final Range locationRange = resLocation.getRange();
				if (locationRange != null) {

					final Range editRange =
							getReplaceRange(file, resLocation.getRange(), oldName);

					if (editRange != null) {
						//
						// Get existing change for file, we may need to create
						// edits for multiple locations some of which
						// might be in the same file
						//
						TextChange fileChange = fileToTextChangeMap.get(file);
						if (fileChange == null) {
							//
							// create a new text change for the file
							//
							fileChange = processor.getRefactoring().getTextChange(file);
							if (fileChange == null) {
								fileChange = new TextFileChange(file.getName(),
										file);
								final MultiTextEdit fileChangeRootEdit = new MultiTextEdit();
								fileChange.setEdit(fileChangeRootEdit);
								change.add(fileChange);

								//
								// cache new file change
								//
								fileToTextChangeMap.put(file, fileChange);
							}

						}

						final ReplaceEdit edit =
								new ReplaceEdit((int) editRange.getOffset(), (int) editRange
										.getLength(), newName);
						fileChange.addEdit(edit);

					}
				}
			}
		}
	}

	/**
	 * Adds text changes that replace the old name by the new name at the
	 * locations of the given virtual artifacts.
	 *
	 * @param refactoringProcessor the refactoring processor
	 * @param change Change to which the changes are to be applied
	 * @param artifacts the artifacts to be changed
	 * @param oldName the old name of the artifact to be changed
	 * @param newName the new name of the artifact to be changed
	 */
	public static void createChangesForArtifact(final RefactoringProcessor refactoringProcessor,
			final CompositeChange change, final Set<IArtifact> artifacts, final String oldName, final String newName) {

		// The cache lives only for this call, so edits share a file change only among these
		// artifacts.
		final Map<IFile, TextChange> fileToTextChangeMap = new HashMap<IFile, TextChange>();

		for (final IArtifact artifact : artifacts) {
			// Only virtual artifacts produce a location; all other artifacts are skipped. The
			// bounded location takes precedence over the plain location.
			ResourceLocation resLocation = null;
			if (artifact instanceof IVirtualArtifact) {
				resLocation = ((IVirtualArtifact) artifact).getBoundedLocation();
				if (resLocation == null) {
					resLocation = artifact.getLocation();
				}
			}
			if (resLocation != null) {
				createChangeForLocation(refactoringProcessor, oldName, newName, resLocation, change, fileToTextChangeMap);
			}
		}
	}

	/**
	 * Prefers a path relative to the web root, then a classpath-relative path, then the
	 * project-relative path. For example, /p/WebContent/pages/a.jsp with web root /p/WebContent
	 * gives pages/a.jsp.
	 */
	public static IPath getNormailizeToContainerPath(final IResource resource) {
		Assert.isNotNull(resource);

		final IContainer wc = IWebRootResolver.Util.getRoot(resource.getProject());
		if (wc != null) {
			final IPath wcPath = wc.getFullPath();
			if (wcPath.isPrefixOf(resource.getFullPath())) {
				return resource.getFullPath().makeRelativeTo(wcPath);
			}
		}

		final IPath classpathPath = JavaUtil.getRelativeClasspathPath(resource);
		if (classpathPath != null) {
			return classpathPath;
		}

		return resource.getProjectRelativePath();
	}

	/**
	 * Announces every referenced file as changed to the resource change checker, so file-level
	 * validation covers them. The returned status is always OK. The context must hold a
	 * ResourceChangeChecker.
	 */
	public static RefactoringStatus checkFileConditions(final Set<IArtifactReference> artifactReferences,
			final CheckConditionsContext context) {
		final ResourceChangeChecker checker =
				(ResourceChangeChecker) context.getChecker(ResourceChangeChecker.class);
		final IResourceChangeDescriptionFactory deltaFactory = checker.getDeltaFactory();

		for (final IArtifactReference reference : artifactReferences) {
			for (final IArtifactReferenceLocation location : reference.getLocations()) {
				final ResourceLocation resLocation = location.getResourceLocation();
				if (resLocation != null) {
					final IResource resource = resLocation.getResource();
					if (resource instanceof IFile) {
						deltaFactory.change((IFile) resource);
					}
				}
			}
		}

		return new RefactoringStatus();
	}
}
