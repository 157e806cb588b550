/*
 * Looks up JPA projects, entities and persistence-unit names for Eclipse projects through the
 * JpaProject adapter. getJpaProjects widens the search to every project referenced by an enclosing
 * EAR, while the entity and unit lookups read persistence.xml and consider only the first
 * persistence unit listed. Missing projects, adapters or persistence data yield empty results or
 * null instead of exceptions, except in isJpaProject, which needs a non-null project.
 */
package oracle.eclipse.tools.common.services.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jpt.jpa.core.JpaProject;
import org.eclipse.jpt.jpa.core.context.Entity;
import org.eclipse.jpt.jpa.core.context.JpaContextRoot;
import org.eclipse.jpt.jpa.core.context.persistence.Persistence;
import org.eclipse.jpt.jpa.core.context.persistence.PersistenceUnit;
import org.eclipse.jpt.jpa.core.context.persistence.PersistenceXml;

public class JPAUtils
{
    public static List<JpaProject> getJpaProjects(final IProject project)
    {
        if (project != null && project.isAccessible())
        {
            final List<JpaProject> jpaProjList = new ArrayList<JpaProject>();

            // If the project belongs to an EAR, the JPA projects of all modules the EAR references
            // are gathered first, in the set's iteration order.
            final IProject earProject = WtpProjectUtil.findReferencingEarProject(project);
            Set<IProject> projects = null;

            if (earProject != null)
            {
                projects = WtpProjectUtil.findProjectsReferencedByEar(earProject);

                for (final IProject proj : projects)
                {
                    final JpaProject jpaPr = proj.getAdapter(JpaProject.class);

                    if (jpaPr != null)
                    {
                        jpaProjList.add(jpaPr);
                    }
                }
            }
            // Also include the project itself unless it was already covered through the EAR

            final JpaProject jpaProj = project.getAdapter(JpaProject.class);

            if (jpaProj != null)
            {
                // A null set means no EAR was found; when the EAR's set contains the project, its
                // adapter was already added in the loop above, so adding it again would duplicate
                // it.
                if (projects == null || !projects.contains(project))
                {
                    jpaProjList.add(jpaProj);
                }
            }

            // Callers get a read-only view; a null or inaccessible project gets the empty list
            // returned below.
            return Collections.<JpaProject> unmodifiableList(jpaProjList);
        }

        return Collections.<JpaProject> emptyList();
    }

    public static List<Entity> getEntities( final IProject project )
    {
        final List<Entity> entities = new ArrayList<Entity>(); 

        if( project != null )
        {
            final JpaProject jpaProject = project.getAdapter( JpaProject.class );
            
            if( jpaProject != null )
            {
                final JpaContextRoot rootContextNode = jpaProject.getContextRoot();
                final PersistenceXml pXml = rootContextNode.getPersistenceXml();
                if( pXml != null )
                {
                    final Persistence persistence = pXml.getRoot();
                    
                    // Only the first persistence unit is read; entities in later units are not
                    // returned.
                    if( persistence != null && persistence.getPersistenceUnits().iterator().hasNext() )
                    {
                        final PersistenceUnit pu = persistence.getPersistenceUnits().iterator().next();

                        final Iterator<Entity> iterator = pu.getEntities().iterator();

                        while( iterator.hasNext() )
                        {
                            entities.add( iterator.next() );
                        }
                    }
                }
            }
        }

        // The list is read-only and is empty whenever any step above finds nothing.
        return Collections.unmodifiableList( entities );
    }
    
    public static String getPersistanceUnitName( final IProject project, final String entityName )
    {
        if( project != null )
        {
            final JpaProject jpaProject = project.getAdapter( JpaProject.class );
            
            if( jpaProject != null )
            {
                final JpaContextRoot rootContextNode = jpaProject.getContextRoot();
                
                final PersistenceXml pXml = rootContextNode.getPersistenceXml();
                
                if( pXml != null )
                {
                    final Persistence persistence = pXml.getRoot();
                    
                    if( persistence != null && persistence.getPersistenceUnits().iterator().hasNext() )
                    {
                        final PersistenceUnit pu = persistence.getPersistenceUnits().iterator().next();
                        
                        final Iterator<Entity> iterator = pu.getEntities().iterator();
                        
                        while( iterator.hasNext() )
                        {
                            final Entity entity = iterator.next();
                            
                            // Compared by exact equality with the persistent type's name, so a
                            // null entityName never matches and the method returns null.
                            final String puEntityName = entity.getPersistentType().getName();
                            
                            if( puEntityName.equals( entityName ) )
                            {
                                // Returns the first unit's name as soon as one of its entities
                                // matches.
                                return pu.getName();
                            }
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    public static boolean isJpaProject(final IProject project)
    {
        // The project must not be null; a closed or missing project is reported as not being a JPA
        // project.
        if( !project.isAccessible() )
        {
            return false;
        }

        final JpaProject jpaPr = project.getAdapter(JpaProject.class);

        if( jpaPr != null )
        {
            return true;
        }
        
        return false;
    }
}
