package oracle.eclipse.tools.common.services.refactoring;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.dependency.artifact.Range;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

public class BundleRefactoringUtil {

    /**
     * Content type id that isBundleFile compares against.
     */
    public static final String JAVA_PROPERTIES = "org.eclipse.jdt.core.javaProperties"; //$NON-NLS-1$

    /**
     * Returns the range of the property key whose text before '=' holds offset, or null when there
     * is no such key, the file cannot be read or an IO error occurs.
     */
    public static Range findPropertyKeyRangeAtOffset(IFile file, int offset) {

        // find range of text to replace
        InputStream stream = null;
        LineReader lineReader = null;
        Range unMatched = null;
        
        String encoding;
        try {
			encoding = file.getCharset();
		} catch (CoreException e) {
			// Fallback when the charset cannot be resolved.
			encoding = "ISO-8859-1"; //$NON-NLS-1$
		}

        int pos;
        try {
            stream = createInputStream(file);
            lineReader = new LineReader(stream, encoding);

            pos = 0;
        } catch (CoreException cex) {
            Activator.log(cex.getMessage(), cex);
            return unMatched;
        } catch (IOException e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ce) {
                    Activator.log(ce.getMessage(), ce);
                }
            }
            return unMatched;
        }

        try {
            StringBuilder buf = new StringBuilder(80);

            int eols = lineReader.readLine(buf);
            
            while (eols >= 0) {
                String line = buf.toString();
                int termInd = line.indexOf('=');
                // Lines without '=' or starting with it are skipped; ':' and whitespace separators
                // are not recognised.
                if (termInd > 0) {
                    // Offsets count characters from file start; e.g. "a=1\r\nkey = v" puts line
                    // two at pos 5, so offset 6 gives Range(5, 3).
                    if (pos <= offset && offset < pos + termInd) {
                        String keyString = line.substring(0, termInd).trim();
                        // The key may be indented, so its column is found on the line.
                        int startOnLine = line.indexOf(keyString);

                        // key doesn't have to be first part of line per
                        // properties spec
                        if (startOnLine < 0) {
                            startOnLine = 0;
                        }

                        return new Range(pos + startOnLine, keyString.length());
                        
                    }
                }

                // next line
                pos += (line.length() + eols);
                buf.setLength(0);
                eols = lineReader.readLine(buf);
            }
        } catch (IOException e) {
            Activator.log(e.getMessage(), e);
        } finally {
            try {
                lineReader.close();
            } catch (IOException e) {
                Activator.log(e.getMessage(), e);
            }
        }
        // Reached when no key covers offset, including past the last line.
        return unMatched;
    }

    /**
     * Returns the character offset of propertyName as a key, or -1 if not found or on error.
     */
    public static int findPropertyNameStartPosition(IFile file,
            String propertyName) {

        // find range of text to replace
        InputStream stream = null;
        LineReader lineReader = null;
        int unMatched = -1;
        String encoding;
        try {
			encoding = file.getCharset();
		} catch (CoreException e) {
			encoding = "ISO-8859-1"; //$NON-NLS-1$
		}
        int pos;
        try {
            stream = createInputStream(file);
            lineReader = new LineReader(stream, encoding);

            pos = 0;
        } catch (CoreException cex) {
            Activator.log(cex.getMessage(), cex);
            return unMatched;
        } catch (IOException e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ce) {
                    Activator.log(ce.getMessage(), ce);
                }
            }
            return unMatched;
        }
        try {
            // accumulate characters of the line into a line buffer.
            StringBuilder buf = new StringBuilder(80);

            int eols = lineReader.readLine(buf);
            boolean found = false;
            int keyLength = propertyName.length();

            while (eols >= 0 && !found) {
                String line = buf.toString();
                int i = line.indexOf(propertyName);
                // The character right after the name must be whitespace or '=' or the line must
                // end there, so that "foo" does not match "foobar=...".
                int charPos = i + keyLength;
                char terminatorChar = 0;
                boolean hasNoValue = charPos >= line.length();
                if (i > -1 && !hasNoValue) {
                    terminatorChar = line.charAt(charPos);
                }
                // The trimmed line must begin with the name, so a match inside a value is
                // rejected.
                if (line.trim().startsWith(propertyName)
                        && (hasNoValue || Character
                                .isWhitespace(terminatorChar) || terminatorChar == '=')) {
                    // assert that property name string is not in the value by
                    // checking for certain characters that indicate it is the
                    // name and not the value
                    pos += line.indexOf(propertyName);
                    found = true;
                } else {
                    pos += (line.length() + eols);
                    buf.setLength(0);
                    eols = lineReader.readLine(buf);
                }
            }
            return found?pos:unMatched;
        } catch (IOException ex) {
            Activator.log(ex.getMessage(), ex);
        } finally {
            try {
                lineReader.close();
            } catch (IOException e) {
                Activator.log(e.getMessage(), e);
            }
        }
        return unMatched;
    }

    /**
     * Prefers an open text buffer, so unsaved editor content is what gets searched.
     */
    public static InputStream createInputStream(IFile propertiesFile)
            throws CoreException {

        ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
        if (manager != null) {
            ITextFileBuffer buffer = manager.getTextFileBuffer(
                    propertiesFile.getFullPath(), LocationKind.IFILE);
            if (buffer != null) {
                // Encoded with the file charset, which callers decode with, so positions are
                // those of the buffer text.
                return new ByteArrayInputStream(buffer.getDocument().get()
                        .getBytes(Charset.forName(propertiesFile.getCharset())));
            }
        }
        return propertiesFile.getContents();
    }

    /**
     * Splits on LF, CR or CRLF and reports how many end-of-line characters were used, so callers
     * can track exact offsets.
     */
    static class LineReader {

        protected static final int LF = '\n';
        protected static final int CR = '\r';

        private BufferedReader fReader;
        protected int fPushbackChar;
        protected boolean fPushback = false;

        /**
         * Constructs a line reader which uses the given encoding 
         * to read the specified input stream.
         * 
         * @param in
         *            The input stream.
         * @param encoding
         *            The character encoding.
         * @throws IOException 
         */
        public LineReader(InputStream in, String encoding) throws IOException {
            this(new InputStreamReader(in, encoding));
        }

        /**
         * Constructs a line reader which uses the specified Reader.
         * 
         * @param reader
         *            The input reader.
         */
        public LineReader(Reader reader) {
            fReader = new BufferedReader(reader);
        }

        /**
         * Reads one line into the given builder.
         * 
         * @param sb
         *            The auxiliary string builder which is used to accumulate
         *            characters until the end of line.
         * @return the number of end-of-line characters consumed (1 or 2), 0
         *         for a last line without one, or -1 at end of input
         * @throws IOException
         */
        public int readLine(StringBuilder sb) throws IOException {
            int ch = -1;
            // Inititialize buffer, accept return status and accumulate until
            // CR,LF, or EOF.
            sb.setLength(0);
            // new line
            if (fPushback) {
                ch = fPushbackChar;
                fPushback = false;
            } else {
                ch = fReader.read();
            }

            while (true) {
                switch (ch) {
                // A last line without a line terminator is returned as 0; only an empty read
                // gives -1.
                case -1:
                    return sb.length() > 0 ? 0 : -1;
                case LF:
                    return 1;
                case CR:
                    ch = fReader.read();
                    if (ch == LF) {
                        return 2;
                    }
                    // A lone CR ends the line; the character after it is held for the next call.
                    fPushbackChar = ch;
                    fPushback = true;
                    return 1;
                default:
                    sb.append((char) ch);
                    break;
                }
                ch = fReader.read();
            }
        }

        public void close() throws IOException {
            fReader.close();
        }

    }
    
    /**
     * True only for an existing file whose content type is exactly the Java properties type;
     * subtypes do not count.
     */
    public static boolean isBundleFile(IResource resource) {
        if (resource instanceof IFile && resource.exists()) {
            IContentDescription contentDescription;
            try {
                contentDescription = ((IFile) resource).getContentDescription();
                if (contentDescription == null) {
                    return false;
                }
                IContentType fileContentType = contentDescription.getContentType();
                if (fileContentType != null && fileContentType.getId().equals(JAVA_PROPERTIES)) {
                    return true;
                }
            } catch (CoreException e) {
                Activator.log("Cannot get the conent type of " + resource, e); //$NON-NLS-1$
            } 
        }
        return false;
    }
}
