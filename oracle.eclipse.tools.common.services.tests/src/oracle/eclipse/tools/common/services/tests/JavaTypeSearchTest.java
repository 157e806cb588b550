/*
 * Builds a four-file Java project and checks JavaTypeManager against it: a reference search for
 * Base, the hierarchy of Sub, every subtype of Base, and what the lookups return for a type that
 * does not exist.
 */
package oracle.eclipse.tools.common.services.tests;

import static oracle.eclipse.tools.common.services.tests.dm.DmUtil.createProject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import oracle.eclipse.tools.common.services.dependency.java.search.JavaTypeManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.junit.Test;

/**
 * Java type search and type hierarchies in a Java project.
 */
public class JavaTypeSearchTest
{
   /**
    * A12: types referring to a type outside Javadoc and fields (Doc's references are not kept), a type's
    * hierarchy and all subtypes; none for an unknown type.
    */
   @Test
   public void findsTypesHierarchiesAndSubtypes() throws Exception
   {
      // Base, Sub extends Base, SubSub extends Sub, and Doc refers to Base in Javadoc and in a
      // field.
      final IProject project = createProject("jts", new String[] { JavaCore.NATURE_ID },
            ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>",
            "src/jts/Base.java", "package jts; public class Base {}",
            "src/jts/Sub.java", "package jts; public class Sub extends Base {}",
            "src/jts/SubSub.java", "package jts; public class SubSub extends Sub {}",
            "src/jts/Doc.java", "package jts; /** {@link Base} */ public class Doc { Base field; }");
      final IJavaProject javaProject = JavaCore.create(project);
      final IType base = javaProject.findType("jts.Base");
      final IType sub = javaProject.findType("jts.Sub");
      final JavaTypeManager manager = JavaTypeManager.getInstance();

      // Exact, case-sensitive references to the type jts.Base.
      final SearchPattern references = SearchPattern.createPattern("jts.Base", IJavaSearchConstants.TYPE,
            IJavaSearchConstants.REFERENCES, SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE);
      // SubSub names Sub, not Base, so the only result is Sub, found through its extends clause.
      assertEquals(Collections.singleton(sub), manager.search(
            SearchEngine.createJavaSearchScope(new IJavaElement[] { javaProject }), references, null));
      assertEquals(base, manager.retrieveTypeHierarchy(project, "jts.Sub", null).getSuperclass(sub));
      // Compared as sets because the order of subtypes is not fixed; the indirect subtype SubSub
      // is included.
      assertEquals(new HashSet<IType>(Arrays.asList(sub, javaProject.findType("jts.SubSub"))),
            new HashSet<IType>(Arrays.asList(manager.getAllSubTypes("jts.Base", project, null))));
      // An unknown type gives a null hierarchy, while the subtype lookup gives an empty, non-null
      // array.
      assertNull(manager.retrieveTypeHierarchy(project, "jts.Missing", null));
      assertEquals(0, manager.getAllSubTypes("jts.Missing", project, null).length);
   }
}
