/*
 * Compares two XML fragments by parsing each with StAX and walking their start-element and
 * character events in step. It returns 0 when both streams yield the same sequence of element
 * names, attribute sets and text, and 1 at the first mismatch. It returns -1 if either fragment
 * fails to parse.
 */
package oracle.eclipse.tools.common.services.appgen.compare;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class XMLStreamCompare implements Comparator<String>
{
    @Override
    public int compare(String o1, String o2)
    {
        XMLEventReader reader1 = null;
        XMLEventReader reader2 = null;
        try
        {
            // A null on either side ends the comparison as equal before any parsing happens.
            if (o1 == null || o2 == null)
            {
                return 0;
            }
            // Each fragment is wrapped in a root element so that text with several top-level
            // elements, or bare text, is still well-formed; for example <a/><b/> becomes
            // <root><a/><b/></root>, and the matching root starts on both sides compare equal.
            StringBuilder buf1 = new StringBuilder();
            buf1.append("<root>"); //$NON-NLS-1$
            buf1.append(o1);
            buf1.append("</root>"); //$NON-NLS-1$
            StringBuilder buf2 = new StringBuilder();
            buf2.append("<root>"); //$NON-NLS-1$
            buf2.append(o2);
            buf2.append("</root>"); //$NON-NLS-1$
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            reader1 = factory.createXMLEventReader(new ByteArrayInputStream(buf1.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8.name());
            // Create XMLEventReader2
            reader2 = factory.createXMLEventReader(new ByteArrayInputStream(buf2.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8.name());
            XMLEvent event1 = readToNextElement(reader1);
            XMLEvent event2 = readToNextElement(reader2);
            // The loop ends only when both streams run out together; if one runs out first, the
            // fragments have different lengths and the result is 1.
            while (event1 != null || event2 != null)
            {
                if (event1 == null || event2 == null)
                {
                    return 1;
                }
                // A start element paired with text, in either order, is a difference.
                if (event1.isStartElement() && event2.isStartElement())
                {
                    // Names and attributes must match; the arguments are swapped here, which has
                    // no effect because the check runs in both directions.
                    if (!compareStartElements(event2.asStartElement(), event1.asStartElement()))
                    {
                        return 1;
                    }
                } else if (event1.isCharacters() && event2.isCharacters())
                {
                    // Text is compared exactly, including whitespace-only text between tags, so
                    // <a> <b/></a> differs from <a><b/></a>.
                    if (!compareCharacters(event2.asCharacters(), event1.asCharacters()))
                    {
                        return 1;
                    }
                } else
                {
                    return 1;
                }
                event1 = readToNextElement(reader1);
                event2 = readToNextElement(reader2);
            }
        }
        catch (XMLStreamException e)
        {
            // Malformed input on either side gives -1, including unchecked parser errors that
            // readToNextElement rethrows as XMLStreamException.
            return -1;
        }
        finally
        {
            // Readers are closed whether the comparison returned early, failed or finished; close
            // errors are ignored so they cannot replace the result.
            if (reader1 != null)
            {
                try
                {
                    reader1.close();
                }
                catch (XMLStreamException e)
                {
                }
            }
            if (reader2 != null)
            {
                try
                {
                    reader2.close();
                }
                catch (XMLStreamException e)
                {
                }
            }
        }
        return 0;
    }

    private boolean compareCharacters(Characters asCharacters, Characters asCharacters2)
    {
        return asCharacters.getData().equals(asCharacters2.getData());
    }

    private boolean compareStartElements(StartElement sEl1, StartElement sEl2)
    {
        // Attributes are checked in both directions: every attribute of each element must exist on
        // the other with the same value, so attribute order is ignored but an extra attribute on
        // either side fails.
        if (sEl1.getName().equals(sEl2.getName()))
        {
            Iterator<Attribute> it1 = sEl1.getAttributes();
            while (it1.hasNext())
            {
                Attribute attr1 = it1.next();
                Attribute attr2 = sEl2.getAttributeByName(attr1.getName());
                if (attr2 == null)
                {
                    return false;
                }
                if (!attr1.getValue().equals(attr2.getValue()))
                {
                    return false;
                }
            }
            Iterator<Attribute> it2 = sEl2.getAttributes();
            while (it2.hasNext())
            {
                Attribute attr2 = it2.next();
                Attribute attr1 = sEl1.getAttributeByName(attr2.getName());
                if (attr1 == null)
                {
                    return false;
                }
                if (!attr2.getValue().equals(attr1.getValue()))
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
        return true;
    }
    
    /*******************************************************************************
     * Reads the events one by one till an element start or character data is encountered
     * @param reader
     * @return
     ******************************************************************************/
    private static XMLEvent readToNextElement(XMLEventReader reader) throws XMLStreamException
    {
        try
        {
            // Iterate till an element is found or till the end of parsed elements
            while (reader.peek() != null)
            {
                // End tags, comments, processing instructions and the start-document event fall
                // through the switch and are skipped, so nesting is not compared directly:
                // <a/><b/> and <a><b/></a> both yield start a, then start b.
                XMLEvent event = reader.nextEvent();
                switch (event.getEventType())
                {
                    case XMLEvent.START_ELEMENT:
                        return event;
                    case XMLEvent.CHARACTERS:
                        return event;
                    // Returning null here, and when peek finds no more events, marks the end of
                    // the stream for the caller's loop.
                    case XMLEvent.END_DOCUMENT:
                        return null;
                }
            }
        }
        catch (RuntimeException e)
        {
            // Some parsers report a parse error unchecked; it is still a parse failure.
            throw new XMLStreamException(e);
        }
        return null;
    }
}
