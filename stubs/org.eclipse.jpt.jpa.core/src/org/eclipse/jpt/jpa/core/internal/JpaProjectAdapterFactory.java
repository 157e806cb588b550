/* Stand-in for org.eclipse.jpt.jpa.core (Dali JPA), written for this project's build: only the members the project calls. */
package org.eclipse.jpt.jpa.core.internal;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jpt.jpa.core.JpaProject;
import org.eclipse.jpt.jpa.core.context.Entity;
import org.eclipse.jpt.jpa.core.context.JpaContextRoot;
import org.eclipse.jpt.jpa.core.context.PersistentType;
import org.eclipse.jpt.jpa.core.context.persistence.Persistence;
import org.eclipse.jpt.jpa.core.context.persistence.PersistenceUnit;
import org.eclipse.jpt.jpa.core.context.persistence.PersistenceXml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Adapts a project holding a META-INF/persistence.xml (outside derived folders) to a JpaProject
 * (contributed in plugin.xml). The model is read from that file each time getRoot() is called:
 * each persistence-unit with its listed class elements as entities.
 */
public class JpaProjectAdapterFactory implements IAdapterFactory
{
   public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
   {
      // Any project holding a META-INF/persistence.xml is adapted here; in Dali only projects with
      // the JPA facet are JPA projects.
      final IFile file = adapterType == JpaProject.class ? findPersistenceXml((IProject) adaptableObject) : null;
      if (file == null)
      {
         return null;
      }
      final PersistenceXml persistenceXml = () -> readPersistence(file);
      final JpaContextRoot contextRoot = () -> persistenceXml;
      final JpaProject jpaProject = () -> contextRoot;
      return adapterType.cast(jpaProject);
   }

   public Class<?>[] getAdapterList()
   {
      return new Class<?>[] { JpaProject.class };
   }

   private static IFile findPersistenceXml(IProject project)
   {
      final IFile[] found = new IFile[1];
      try
      {
         project.accept((IResource resource) ->
         {
            if (found[0] == null && resource.getType() == IResource.FILE && resource.getName().equals("persistence.xml")
                && resource.getParent().getName().equals("META-INF"))
            {
               found[0] = (IFile) resource;
            }
            return found[0] == null;
         }, IResource.DEPTH_INFINITE, IContainer.EXCLUDE_DERIVED);
      }
      catch (CoreException e)
      {
         // closed or missing project: not a JPA project
         return null;
      }
      return found[0];
   }

   private static Persistence readPersistence(IFile file)
   {
      final Document document;
      try (InputStream in = file.getContents(true))
      {
         final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         final DocumentBuilder builder = factory.newDocumentBuilder();
         builder.setErrorHandler(new DefaultHandler());
         document = builder.parse(in);
      }
      catch (Exception e)
      {
         // unreadable or not well-formed
         return null;
      }
      final Element root = document.getDocumentElement();
      if (!"persistence".equals(root.getLocalName()))
      {
         return null;
      }
      final List<PersistenceUnit> units = new ArrayList<PersistenceUnit>();
      for (Element unitElement : children(root, "persistence-unit"))
      {
         final List<Entity> entities = new ArrayList<Entity>();
         for (Element classElement : children(unitElement, "class"))
         {
            final String className = classElement.getTextContent().trim();
            // Every listed class becomes an entity, whatever its annotations, and mapping files
            // are not read; in Dali only classes mapped as entities, by annotation or in orm.xml,
            // are entities.
            final PersistentType type = () -> className;
            entities.add(() -> type);
         }
         units.add(new Unit(unitElement.getAttribute("name"), entities));
      }
      return () -> units;
   }

   private static List<Element> children(Element parent, String localName)
   {
      final List<Element> result = new ArrayList<Element>();
      for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child.getNodeType() == Node.ELEMENT_NODE && localName.equals(child.getLocalName()))
         {
            result.add((Element) child);
         }
      }
      return result;
   }

   private static final class Unit implements PersistenceUnit
   {
      private final String name;
      private final List<Entity> entities;

      Unit(String name, List<Entity> entities)
      {
         this.name = name;
         this.entities = entities;
      }

      public String getName()
      {
         return name;
      }

      public Iterable<Entity> getEntities()
      {
         return entities;
      }
   }
}
