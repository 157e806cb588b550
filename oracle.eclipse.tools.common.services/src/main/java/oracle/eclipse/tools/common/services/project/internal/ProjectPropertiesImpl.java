/*
 * Keeps per-project key/value settings in a java.util.Properties held in memory, loaded once from
 * a file under the project's .settings folder when the instance is built. Getters read only that
 * in-memory copy. Each setter changes it and then rewrites the whole file through saveProps inside
 * a workspace operation, followed by a workspace refresh. The typed getters convert stored strings
 * with Boolean.parseBoolean and Integer.parseInt, and the setters return whether the key already
 * had a value. Load, save and delete failures are logged and not passed on to callers.
 */
package oracle.eclipse.tools.common.services.project.internal;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.ProjectProperties;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectPropertiesImpl implements ProjectProperties{

    /**
     * Resolved once in the constructor and reused by saveProps and deletePropertiesFile, so after
     * a delete the next save writes to the same path again.
     */
    private IFile _propFile;
    private final static String _fileName = ".settings/oracle.eclipse.tools.project"; //$NON-NLS-1$
    /**
     * The in-memory copy that every getter reads. The file is never re-read after construction, so
     * edits made to it outside this object are not seen.
     */
    private Properties _properties;
    
    /**
     * Reads the file through its raw filesystem location with a plain stream rather than through
     * the workspace API. The lookup relies on getPropertiesFile, so that method must not depend on
     * instance state.
     */
    ProjectPropertiesImpl(final Project project)
    {
        _propFile = getPropertiesFile(project);
        
        FileInputStream in = null;
        
        try
        {
            try
            {
                // The Properties object is created before the stream is opened. If the file is
                // missing or unreadable, the instance still holds an empty or partly loaded set,
                // and the getters and setters work on that.
                _properties = new Properties();
                in = new FileInputStream(_propFile.getRawLocation().toFile());
                _properties.load(in);
            }
            catch (FileNotFoundException e)
            {
                // no properties file yet; start with empty properties
            }
            catch (InvalidPropertiesFormatException e)
            {
                LoggingService.logException(Activator.getDefault(),e,"Failed to load project properties file");    //$NON-NLS-1$
            }
            catch (IOException e)
            {
                LoggingService.logException(Activator.getDefault(),e,"Failed to load project properties file");    //$NON-NLS-1$
            }
        }
        finally
        {
            try
            {
                // The stream is null when opening the file failed, so only a stream that was
                // actually opened is closed.
                if(in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                LoggingService.logException(Activator.getDefault(),e,"Failed to close project properties file");    //$NON-NLS-1$
            }
        }
    }
    
    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#getPropertiesFile(oracle.eclipse.tools.common.services.project.Project)
     */
    @Override
    public IFile getPropertiesFile(final Project project) {
        // Returns only a handle, and the file need not exist. For a project named foo it points at
        // foo/.settings/oracle.eclipse.tools.project.
        return project.getEclipseProject().getFile(_fileName);
    }
    
    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#getProperty(java.lang.String, java.lang.String)
     */
    @Override
    public String getProperty(String key, String defaultValue)
    {
        // Delegates to the one-argument getProperty, so only an absent key, which reads as null,
        // is replaced by the default.
        String val = getProperty(key);
        if(val == null)
        {
            return defaultValue;
        }
        else
        {
            return val;
        }
    }
    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#getProperty(java.lang.String)
     */
    @Override
    public String getProperty(String key)
    {
        return _properties.getProperty(key);
    }
    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#setProperty(java.lang.String, java.lang.String)
     */
    @Override
    public boolean setProperty(String key,String value)
    {
        // Properties extends Hashtable, so a null key or value throws NullPointerException here,
        // before anything is saved. The result is true when an earlier value was replaced and
        // false on the first set. The file is rewritten even when the value is unchanged.
        Object oldValue = _properties.setProperty(key, value);
        saveProps();
        if(oldValue != null)
        {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#getBooleanProperty(java.lang.String, boolean)
     */
    @Override
    public boolean getBooleanProperty(String key,boolean defaultValue)
    {
        String val = getProperty(key);
        if(val == null)
        {
            return defaultValue;
        }
        else
        {
            // Only "true", in any case, gives true. Values such as "yes" or "1" give false rather
            // than the default.
            return Boolean.parseBoolean(val);
        }
    }
    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#getBooleanProperty(java.lang.String)
     */
    @Override
    public boolean getBooleanProperty(String key)
    {
        String val = _properties.getProperty(key);
        // TODO.. this will return false if the value does not exist..
        return Boolean.parseBoolean(val);
    }
    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#setBooleanProperty(java.lang.String, boolean)
     */
    @Override
    public boolean setBooleanProperty(String key,boolean value)
    {
        // Stored as "true" or "false", which getBooleanProperty reads back unchanged.
        Object oldValue = _properties.setProperty(key,String.valueOf(value));
        saveProps();
        if(oldValue != null)
        {
            return true;
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#getIntProperty(java.lang.String, int)
     */
    @Override
    public int getIntProperty(String key,int defaultValue)
    {
        String val = getProperty(key);
        if(val == null)
        {
            return defaultValue;
        }
        else
        {
            // The default covers only a missing key. Stored text such as "abc" or "1.5" makes
            // parseInt throw NumberFormatException to the caller.
            return Integer.parseInt(val);
        }
    }
    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#getIntProperty(java.lang.String)
     */
    @Override
    public int getIntProperty(String key)
    {
        String val = getProperty(key);
        if(val == null)
        {
            // A missing key gives 0, the same result as getIntProperty(key, 0).
            return 0;
        }
        else
        {
            return Integer.parseInt(val);
        }
    }
    
    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#setIntProperty(java.lang.String, int)
     */
    @Override
    public boolean setIntProperty(String key,int value)
    {
        // Stored as decimal text, so for example -42 becomes "-42", which parseInt reads back.
        Object oldValue = _properties.setProperty(key,String.valueOf(value));
        saveProps();
        if(oldValue != null)
        {
            return true;
        }
        return false;
    }
    

    /**
     * Writes every property, not just the changed one. The write, the flush and the workspace
     * refresh run together inside one IWorkspaceRunnable passed to IWorkspace.run.
     */
    private void saveProps()
    {
        try
        {
            ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable()
            {
                @Override
                public void run(IProgressMonitor monitor) throws CoreException
                {
                    OutputStream os = null;
                    BufferedOutputStream bos = null;

                    try
                    {
                        // FileOutputStream does not create parent directories, so a missing
                        // .settings folder is created first.
                        _propFile.getRawLocation().toFile().getParentFile().mkdirs();
                        os = new FileOutputStream(_propFile.getRawLocation().toFile());
                        bos = new BufferedOutputStream(os);
                        // A null comment still makes store write a timestamp comment line. Entries
                        // come out in hash-table order, not in the order they were set.
                        _properties.store(bos, null);
                        // Pushes the buffered bytes to disk before refreshLocal inspects the file.
                        // The streams are closed only later, in the finally block.
                        bos.flush();
                        // let the workspace see the file written behind its back
                        _propFile.refreshLocal(IResource.DEPTH_ZERO, monitor);
                    }
                    catch (FileNotFoundException e)
                    {
                        LoggingService.logException(Activator.getDefault(),e,"Failed to find project properties file");  //$NON-NLS-1$
                    }
                    catch (IOException e)
                    {
                        LoggingService.logException(Activator.getDefault(),e,"Failed to save project properties file"); //$NON-NLS-1$
                    }
                    finally
                    {
                        try
                        {
                            // bos wraps os, so closing bos also closes os. os is closed directly
                            // as well to cover the case where the wrapper was never created.
                            if(bos != null)
                            {
                                bos.close();
                            }
                            if(os != null)
                            {
                                os.close();
                            }
                        }
                        catch (IOException e)
                        {
                            LoggingService.logException(Activator.getDefault(),e,"Failed to close project properties file inputstream");  //$NON-NLS-1$
                        }

                    }
                }        
            }, null);
        }
        catch (CoreException e)
        {
            // CoreException from refreshLocal or from the workspace run ends here. The calling
            // setter still returns normally with its old-value result.
            LoggingService.logException(Activator.getDefault(),e,"Failed to run save project properties file"); //$NON-NLS-1$
        }
    }

    /* (non-Javadoc)
     * @see oracle.eclipse.tools.common.services.project.ProjectProperties#deletePropertiesFile()
     */
    @Override
    public void deletePropertiesFile()
    {
        // After a successful delete a second call finds no file and does nothing; a later save
        // writes the file again.
        if(_propFile != null && _propFile.exists())
        {
            try
            {
                ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable()
                {
                    @Override
                    public void run(IProgressMonitor monitor) throws CoreException
                    {
                        // The true argument forces deletion even when the workspace is out of sync
                        // with the filesystem. _properties keeps its values, so getters still
                        // return them and the next setter writes them all back to a new file.
                        _propFile.delete(true, null);
                    }                  
                }, null);
            }
            catch (CoreException e)
            {
                LoggingService.logException(Activator.getDefault(),e,"Failed to delete project properties file"); //$NON-NLS-1$
            }            
        }
    }    
}
