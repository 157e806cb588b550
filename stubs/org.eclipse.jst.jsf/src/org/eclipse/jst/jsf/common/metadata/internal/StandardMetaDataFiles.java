/* Stand-in for org.eclipse.jst.jsf.common (JSF Tools), written for this project's build: only the members the project calls. */
package org.eclipse.jst.jsf.common.metadata.internal;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.xml.type.SimpleAnyType;
import org.eclipse.emf.ecore.xml.type.XMLTypeFactory;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Model;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The metadata files contributed to org.eclipse.jst.jsf.common.standardMetaDataFiles. A file's root
 * element is the model of a tag library; it holds nested <entity id=".."> elements (tags, their
 * attributes, further children) and <trait id=".."><value>text</value></trait> elements.
 */
public final class StandardMetaDataFiles
{
   private static final String EXTENSION_POINT = "org.eclipse.jst.jsf.common.standardMetaDataFiles"; //$NON-NLS-1$

   private StandardMetaDataFiles()
   {
   }

   /**
    * @param uri
    * @return the model read from the first file contributed for the tag library URI, or null
    */
   public static Model getModel(final String uri)
   {
      for (final IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT))
      {
         if (uri.equals(element.getAttribute("uri"))) //$NON-NLS-1$
         {
            final Bundle bundle = Platform.getBundle(element.getContributor().getName());
            final String location = element.getAttribute("location"); //$NON-NLS-1$
            try (InputStream in = bundle.getEntry(location).openStream())
            {
               return new EntityImpl(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
            }
            catch (Exception e)
            {
               Platform.getLog(bundle).log(new Status(IStatus.ERROR, bundle.getSymbolicName(), "Cannot read metadata file " + location, e)); //$NON-NLS-1$
            }
         }
      }
      return null;
   }

   private static final class EntityImpl extends MinimalEObjectImpl.Container implements Model
   {
      private final String _id;

      /**
       * A plain list that sets no container, so eContainer() of a child entity or trait is null
       * here, whereas JSF Tools holds children in containment lists.
       */
      private final EList<Entity> _childEntities = new BasicEList<Entity>();

      private final EList<Trait> _traits = new BasicEList<Trait>();

      EntityImpl(final Element element)
      {
         _id = element.getAttribute("id"); //$NON-NLS-1$
         for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
         {
            if ("entity".equals(child.getNodeName())) //$NON-NLS-1$
            {
               _childEntities.add(new EntityImpl((Element) child));
            }
            else if ("trait".equals(child.getNodeName())) //$NON-NLS-1$
            {
               _traits.add(new TraitImpl((Element) child));
            }
         }
      }

      public String getId()
      {
         return _id;
      }

      public EList<Entity> getChildEntities()
      {
         return _childEntities;
      }

      public EList<Trait> getTraits()
      {
         return _traits;
      }
   }

   private static final class TraitImpl extends MinimalEObjectImpl.Container implements Trait
   {
      private final String _id;

      private SimpleAnyType _value;

      TraitImpl(final Element element)
      {
         _id = element.getAttribute("id"); //$NON-NLS-1$
         final Node text = element.getElementsByTagName("value").item(0); //$NON-NLS-1$
         if (text != null)
         {
            // Every value becomes a string, taken from the first value element at any depth; in
            // JSF Tools, EMF loads trait values and they can be typed objects.
            _value = XMLTypeFactory.eINSTANCE.createSimpleAnyType();
            _value.setInstanceType(EcorePackage.Literals.ESTRING);
            _value.setRawValue(text.getTextContent());
         }
      }

      public String getId()
      {
         return _id;
      }

      public SimpleAnyType getValue()
      {
         return _value;
      }
   }
}
