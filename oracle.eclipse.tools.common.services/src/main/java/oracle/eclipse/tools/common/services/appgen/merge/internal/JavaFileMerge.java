/*
 * Merges generated Java source into an existing Java file using EMF JMerger. merge builds a
 * control model from the bundled basic policy and an AST facade helper. It parses the generated
 * text as the source and the file's contents as the target, both in the file's charset, and
 * returns the merged target text without writing the file. hasContentTypeId accepts plain Java
 * source and three EJB3 content types, so the factory picks this merger for those files.
 */
package oracle.eclipse.tools.common.services.appgen.merge.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;

import oracle.eclipse.tools.common.services.appgen.Messages;
import oracle.eclipse.tools.common.services.appgen.generators.GenerationException;
import oracle.eclipse.tools.common.services.appgen.merge.AppgenFileMerge;
import oracle.eclipse.tools.common.services.appgen.merge.java.JMergerPolicyStore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.emf.codegen.merge.java.JControlModel;
import org.eclipse.emf.codegen.merge.java.JMerger;
import org.eclipse.emf.codegen.merge.java.facade.FacadeHelper;
import org.eclipse.emf.codegen.merge.java.facade.ast.ASTFacadeHelper;

public class JavaFileMerge extends AppgenFileMerge {

	private static final String CTYPE_JAVASOURCE = "org.eclipse.jdt.core.javaSource";
	private static final String EJB3_STATELESS_SOURCE = "oracle.eclipse.tools.weblogic.ejb3stateless";
	private static final String EJB3_STATEFUL_SOURCE = "oracle.eclipse.tools.weblogic.ejb3stateful";
	private static final String EJB3_SINGLETON_SOURCE = "oracle.eclipse.tools.weblogic.ejb3singleton";

	@Override
	public String merge(IFile file, String mergeContent) throws GenerationException {

		JControlModel model = new JControlModel();
		FacadeHelper facadeHelper = createFacadeHelper();
		// getJMergerPolicy throws IllegalArgumentException when the policy file is absent from the
		// bundle, so url is not null here.
		URL url = JMergerPolicyStore.getJMergerPolicy(JMergerPolicyStore.BASIC_POLICY);
		model.initialize(facadeHelper, url.toString());
		JMerger jMerger = new JMerger(model);

		try {
			// The same charset encodes the generated string and reads the file, so both
			// compilation units decode matching text; a null charset falls back inside
			// getInputStream.
			String charset = file.getCharset();
			jMerger.setSourceCompilationUnit(jMerger.createCompilationUnitForInputStream(getInputStream(mergeContent, charset), charset));
			jMerger.setTargetCompilationUnit(jMerger.createCompilationUnitForInputStream(file.getContents(), charset));
			jMerger.merge();
			return jMerger.getTargetCompilationUnitContents();
		}
		catch (CoreException e) {
			String message = Messages.bind(Messages.JavaFileMerge_merge_failed, file.getName(), e.getLocalizedMessage());
			throw new GenerationException(message, e);
		} 
		catch (UnsupportedEncodingException e) {
			String message = Messages.bind(Messages.JavaFileMerge_merge_failed, file.getName(), e.getLocalizedMessage());
			throw new GenerationException(message, e);
		}
	}
	
	@Override
	protected boolean hasContentTypeId(IFile file) throws GenerationException {
		try {
			IContentDescription contentDesc = file.getContentDescription();
			if (contentDesc == null)
				return false;
			IContentType contentType = contentDesc.getContentType();
			if (contentType == null)
				return false;
			// The id must equal one of these four ids exactly; content types derived from them are
			// not matched by this check.
			if(CTYPE_JAVASOURCE.equals(contentType.getId()) || EJB3_STATELESS_SOURCE.equals(contentType.getId()) ||
					EJB3_STATEFUL_SOURCE.equals(contentType.getId()) || EJB3_SINGLETON_SOURCE.equals(contentType.getId())) {
				return true;				
			}
			return false;
		}
		catch (CoreException e) {
			String message = Messages.bind(Messages.JavaFileMerge_merge_failed, file.getName(), e.getLocalizedMessage());
			throw new GenerationException(message, e);
		}
	}

	protected FacadeHelper createFacadeHelper() {
		return new ASTFacadeHelper();
	}

	/**
	 * Encodes the generated text in the file's charset, or in the JVM default charset when the
	 * file reports none; an unknown charset name raises UnsupportedEncodingException.
	 */
	private InputStream getInputStream(String content, String charset) throws UnsupportedEncodingException {
		if (charset == null) {
			return new ByteArrayInputStream(content.getBytes(Charset.defaultCharset().name()));
		}
		return new ByteArrayInputStream(content.getBytes(charset));
	}

}
