/*
 * Groups command queues by project under one sequence number, so a job can take them one project
 * at a time. The constructor wraps each map entry in a ProjectCommandSet that shares the caller's
 * queue. getNext removes an entry and returnCommandSet puts one back, and both lock on the
 * commands set. Custom serialization writes the sequence number, then each project entry, then an
 * end marker; readObject rebuilds the final fields through SerializationUtil.
 */
package oracle.eclipse.tools.common.services.resources.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import oracle.eclipse.tools.common.services.resources.ICommand;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IProject;

public class CommandSet implements Serializable {
   private static final long serialVersionUID = 1L;
   /**
    * This value is the whole hash code of the set and one of the two parts of its equality.
    */
   private final int sequenceNumber;

   // Set of command queues per project...
   private final Set<ProjectCommandSet> commands;

   public int getSequenceNumber() {
      return sequenceNumber;
   }

   /**
    * Holds the commands for the specified project. The provided queue is not
    * cloned.
    */
   public static final class ProjectCommandSet
      implements Serializable, Cloneable
   {
      private static final long serialVersionUID = 1L;

      private final IProject project;
      private final PriorityBlockingQueue<ICommand> commands;

      ProjectCommandSet(IProject project, PriorityBlockingQueue<ICommand> commands) {
         this.project = project;
         this.commands = commands;
      }

      IProject getProject() {
         return project;
      }

      public PriorityBlockingQueue<ICommand> getCommands() {
         return commands;
      }

      @Override
      public ProjectCommandSet clone() {
         PriorityBlockingQueue<ICommand> clonedQueue 
            = new PriorityBlockingQueue<ICommand>(Math.max(1, commands.size()), new CommandComparator());
         
         // The copy holds the same command objects in a new queue, so polling one queue leaves the
         // other full.
         clonedQueue.addAll(commands);
         return new ProjectCommandSet(project, clonedQueue);
      }

      @Override
      public int hashCode() {
         HashCodeUtil hcu = HashCodeUtil.newInstance();
         hcu.hash(project);
         hcu.hash(commands);
         return hcu.getHashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (obj instanceof ProjectCommandSet) {
            ProjectCommandSet pcs = (ProjectCommandSet) obj;
            // Projects are compared by identity. Queues are compared with PriorityBlockingQueue's
            // equals, which it inherits from Object, so only the same queue instance matches.
            if (project == pcs.project && commands.equals(pcs.commands))
               return true;

            return false;
         }

         return false;
      }

      @Override
      public String toString() {
         return new StringBuilder("ProjectCommandSet [").append(project) //$NON-NLS-1$
               .append("]").toString(); //$NON-NLS-1$
      }

      /**
       * The project is written through SerializationUtil.writeResource instead of default
       * serialization; the queue is written as an ordinary object.
       */
      private void writeObject(ObjectOutputStream out) throws IOException {
         SerializationUtil su = SerializationUtil.forOutput(out);
         su.writeResource(project);
         out.writeObject(commands);
      }

      /**
       * Reads the two fields back in the order writeObject wrote them and sets the final fields by
       * name through SerializationUtil, so renaming project or commands breaks deserialization.
       */
      private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException, IllegalArgumentException,
            IllegalAccessException {
         SerializationUtil su = SerializationUtil.forInput(in);
         su.readFinalProjectFromStream(this, "project"); //$NON-NLS-1$
         su.readFinalFieldFromStream(this, "commands", //$NON-NLS-1$
               PriorityBlockingQueue.class);
      }
   }

   public CommandSet(int sequenceNumber,
         Map<IProject, PriorityBlockingQueue<ICommand>> commands)
   {
      this.sequenceNumber = sequenceNumber;
      // A capacity equal to the map size with load factor 1.0 means no rehash while the entries
      // are added. Each queue is shared with the map, not copied.
      this.commands = new HashSet<ProjectCommandSet>(commands.size(), 1.0f);

      for (Map.Entry<IProject, PriorityBlockingQueue<ICommand>> entry : commands.entrySet()) {
         this.commands
               .add(new ProjectCommandSet(entry.getKey(), entry.getValue()));
      }
   }

   public int numProjects() {
      synchronized (commands) {
         return commands.size();
      }
   }

   public boolean isEmpty() {
      synchronized (commands) {
         return commands.isEmpty();
      }
   }

   /**
    * Takes whichever entry the HashSet iterates first, so the order of projects is not defined.
    * Returns null when the set is empty.
    */
   public ProjectCommandSet getNext() {
      synchronized (commands) {
         Iterator<ProjectCommandSet> iter = commands.iterator();
         if (iter.hasNext()) {
            ProjectCommandSet pcs = iter.next();
            iter.remove();
            return pcs;
         }
         return null;
      }
   }

   /**
    * Returns null for a null project or for a project with no entry. A matching entry is removed,
    * as in getNext().
    */
   public ProjectCommandSet getNext(IProject project) {
      synchronized (commands) {
         Iterator<ProjectCommandSet> iter = commands.iterator();
         while (iter.hasNext()) {
            ProjectCommandSet pcs = iter.next();
            if (project != null && project.equals(pcs.getProject())) {
               iter.remove();
               return pcs;
            }
         }
         return null;
      }
   }

   /**
    * Adding an entry equal to one already present leaves the set unchanged.
    */
   public void returnCommandSet(ProjectCommandSet pcs) {
      synchronized (commands) {
         commands.add(pcs);
      }
   }

   /**
    * Sets with the same sequence number share a hash code; equals also compares their entries.
    */
   @Override
   public int hashCode() {
      return sequenceNumber;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj instanceof CommandSet) {
         CommandSet commandSet = (CommandSet) obj;

         if (sequenceNumber == commandSet.sequenceNumber
            && commands.equals(commandSet.commands))
         {
            return true;
         }
         return false;
      }
      return false;
   }

   @Override
   public String toString() {
      return new StringBuilder("CommandSet [").append(sequenceNumber) //$NON-NLS-1$
            .append("]").toString(); //$NON-NLS-1$
   }

   /**
    * Entries are written while holding the lock, so the set cannot change during the write. The
    * END marker tells readObject where the entries stop.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      out.writeInt(sequenceNumber);

      synchronized (commands) {
         for (ProjectCommandSet pcs : commands) {
            out.writeObject(pcs);
         }
      }

      out.writeObject(SerializationUtil.MARKER.END);
   }

   private void readObject(ObjectInputStream in) throws IOException,
         ClassNotFoundException, IllegalArgumentException,
         IllegalAccessException {
      SerializationUtil su = SerializationUtil.forInput(in);

      su.readFinalFieldFromStream(this, "sequenceNumber", int.class); //$NON-NLS-1$
      // The set must be assigned before the loop: the field is final and is left null when
      // readObject does not set it.
      su.setFinalField(this, "commands", HashSet.class, //$NON-NLS-1$
            new HashSet<ProjectCommandSet>());

      // Now read in the set of project command sets...
      Object streamObject = null;

      // Anything other than a ProjectCommandSet before the marker aborts reading with
      // IllegalStateException.
      while ((streamObject = in.readObject()) != SerializationUtil.MARKER.END) {
         if (!(streamObject instanceof ProjectCommandSet))
            throw new IllegalStateException("Corrupt comamnd file."); //$NON-NLS-1$

         ProjectCommandSet pcs = (ProjectCommandSet) streamObject;
         commands.add(pcs);
      }
   }
}
