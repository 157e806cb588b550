package oracle.eclipse.tools.common.services.project.technology;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.Activator;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.PluginUtil;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Base class of the technology discovery providers. It reads every technology declared on the
 * extension point {@value #TECHNOLOGY_EXTENSION_EXT_PT}, pairs it with its discoverer, and hands
 * the discoverers' events to the subclass and then to the project's technology change listeners.
 * 
 * @hidden
 */
public abstract class AbstractTechnologyDiscoveryProvider implements ITechnologyDiscoveryProvider, ITechnologyDiscoveryListener
{
    private static final String TECHNOLOGY_EXTENSION_EXT_PT = "oracle.eclipse.tools.common.services.TechnologyExtension"; //$NON-NLS-1$
    
    /**
     * Every declared technology with its discoverer; null until {@link #init()} has run.
     */
    protected Map<ITechnologyExtensionIdentifier, ITechnologyDescriptor> _techDescriptors;
    
    private final Project _project;
    
    /**
     * Copy-on-write, so add and remove calls made during a notification do not affect the
     * listeners being notified.
     */
    private final List<IProjectTechnologyChangeListener> _listeners = new CopyOnWriteArrayList<IProjectTechnologyChangeListener>();
    
    /**
     * Only keeps the project; the descriptors are read by {@link #init()}, which the subclass
     * calls once its own fields are set.
     */
    protected AbstractTechnologyDiscoveryProvider(Project project)
    {
        _project = project;
    }
    
    protected Project getProject()
    {
        return _project;
    }
    
    /**
     * (Re)reads the technology extension point. A technology naming a discoverer class gets an
     * instance of that class, built in the contributing bundle with the constructor
     * (AbstractTechnologyDiscoveryProvider, ITechnologyExtensionIdentifier); the others get
     * {@link #getDefaultTechnologyDiscoverer(ITechnologyExtensionIdentifier)}.
     */
    protected void init()
    {
        Map<ITechnologyExtensionIdentifier, ITechnologyDescriptor> techDescriptors = new HashMap<ITechnologyExtensionIdentifier, ITechnologyDescriptor>();
        // When two elements have equal id and version, they share one map key, and the descriptor
        // read later replaces the earlier one.
        for(IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(TECHNOLOGY_EXTENSION_EXT_PT))
        {
            ITechnologyExtensionIdentifier techId = new TechnologyExtensionIdentifier(element);
            ITechnologyDiscoverer discoverer = techId.getDiscovererClassname() == null ? getDefaultTechnologyDiscoverer(techId) : createDiscoverer(techId);
            // A discoverer that cannot be built leaves its technology out; the failure is logged.
            if(discoverer != null)
            {
                techDescriptors.put(techId, new TechnologyDescriptor(techId, discoverer));
            }
        }
        // Assigned only after the loop finishes, so readers never see a half-filled map. An
        // exception thrown part way keeps the previous value, which is null on the first run.
        _techDescriptors = techDescriptors;
    }
    
    private AbstractTechnologyDiscoverer createDiscoverer(ITechnologyExtensionIdentifier techId)
    {
        // When no class comes back, this method returns null and init leaves the technology out.
        Class<AbstractTechnologyDiscoverer> klass = PluginUtil.loadClass(techId.getBundleId(), techId.getDiscovererClassname(), AbstractTechnologyDiscoverer.class);
        if(klass != null)
        {
            try
            {
                // getConstructor finds public constructors only. A missing or non-public
                // (provider, techId) constructor throws NoSuchMethodException, which is caught
                // below.
                AbstractTechnologyDiscoverer discoverer = klass.getConstructor(AbstractTechnologyDiscoveryProvider.class, ITechnologyExtensionIdentifier.class).newInstance(this, techId);
                // The provider registers itself so this discoverer's events reach
                // handleTechnologyDiscoveries.
                discoverer.addListener(this);
                return discoverer;
            }
            catch(Exception e)
            {
                // Any failure is logged and the technology is dropped, so init still completes.
                // This covers a missing constructor, an exception thrown by the constructor, or an
                // abstract class.
                LoggingService.logException(Activator.getDefault(), e);
            }
        }
        return null;
    }
    
    /**
     * Returns the discoverer used for a technology that names no discoverer class of its own.
     */
    protected abstract AbstractTechnologyDiscoverer getDefaultTechnologyDiscoverer(ITechnologyExtensionIdentifier techId);
    
    /**
     * Brings the subclass's active technologies up to date with a discoverer's event.
     */
    protected abstract void internalHandleTechnologiesModified(ITechnologyDiscoveryEvent event);
    
    /**
     * Updates the active technologies first, then tells the project's technology change listeners,
     * so a listener asking the project for its technologies already sees the change.
     */
    public void handleTechnologyDiscoveries(ITechnologyDiscoveryEvent event)
    {
        internalHandleTechnologiesModified(event);
        // The listeners are taken from a copy-on-write list, so one that removes itself here is
        // still told about this event.
        for(IProjectTechnologyChangeListener listener : _listeners)
        {
            listener.notificationOfTechnologiesChanged(event);
        }
    }
    
    public void addListener(IProjectTechnologyChangeListener listener)
    {
        _listeners.add(listener);
    }
    
    public void removeListener(IProjectTechnologyChangeListener listener)
    {
        _listeners.remove(listener);
    }
    
    /**
     * Returns the identifiers of every declared technology, active or not, as a new set.
     */
    public Set<ITechnologyExtensionIdentifier> getAllTechnologyProviderExtensions()
    {
        // Requires init to have run, because _techDescriptors is null before that.
        return new HashSet<ITechnologyExtensionIdentifier>(_techDescriptors.keySet());
    }
    
    protected ITechnologyExtension createTechExt(ITechnologyDescriptor descriptor)
    {
        return TechnologyExtensionsFactory.getInstance().create(getProject(), descriptor);
    }
    
    /**
     * Called when the project closes.
     */
    public void projectClosing()
    {
        close();
    }
    
    /**
     * Stops every discoverer. The descriptors are kept, so discovery can be started again.
     */
    protected void close()
    {
        // Requires init to have run. A discoverer shared by several technologies appears once per
        // technology here, so it is stopped once per technology.
        for(ITechnologyDescriptor td : _techDescriptors.values())
        {
            td.getDiscovererInstance().stop();
        }
    }
    
    /**
     * Identifier read from one element of the technology extension point. Its attributes are
     * id, version, class (the {@link AbstractTechnologyExtension} subclass), discoverer (optional
     * {@link AbstractTechnologyDiscoverer} subclass), name, description and priority (an integer,
     * 0 when missing or not a number). The bundle is the contributor of the element. Two
     * identifiers are equal when id and version are.
     */
    public static class TechnologyExtensionIdentifier implements ITechnologyExtensionIdentifier
    {
        private final String _id;
        private final String _version;
        private final String _bundleId;
        private final String _implementationClassName;
        private final String _discovererClassname;
        private final String _displayName;
        private final String _description;
        private final int    _priority;
        
        public TechnologyExtensionIdentifier(IConfigurationElement element)
        {
            _id = element.getAttribute("id"); //$NON-NLS-1$
            _version = element.getAttribute("version"); //$NON-NLS-1$
            _bundleId = element.getContributor().getName();
            _implementationClassName = element.getAttribute("class"); //$NON-NLS-1$
            _discovererClassname = element.getAttribute("discoverer"); //$NON-NLS-1$
            _displayName = element.getAttribute("name"); //$NON-NLS-1$
            _description = element.getAttribute("description"); //$NON-NLS-1$
            // Examples: "12" gives 12 and "+3" gives 3. "high", " 5" and "2147483648" (beyond int
            // range) all give 0. A missing attribute arrives as null, and parseInt rejects it with
            // NumberFormatException, so it also gives 0.
            _priority = parsePriority(element.getAttribute("priority")); //$NON-NLS-1$
        }
        
        private static int parsePriority(String priority)
        {
            try
            {
                return Integer.parseInt(priority);
            }
            catch(NumberFormatException e)
            {
                return 0;
            }
        }
        
        public String getId()
        {
            return _id;
        }
        
        public String getVersion()
        {
            return _version;
        }
        
        public String getBundleId()
        {
            return _bundleId;
        }
        
        public String getImplementationClassName()
        {
            return _implementationClassName;
        }
        
        public String getDiscovererClassname()
        {
            return _discovererClassname;
        }
        
        public String getDisplayName()
        {
            return _displayName;
        }
        
        public String getDescription()
        {
            return _description;
        }
        
        public int getPriority()
        {
            return _priority;
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if(obj == this)
            {
                return true;
            }
            if(!(obj instanceof ITechnologyExtensionIdentifier))
            {
                return false;
            }
            ITechnologyExtensionIdentifier other = (ITechnologyExtensionIdentifier) obj;
            // Matches any ITechnologyExtensionIdentifier implementation. Bundle, class names,
            // name, description and priority take no part. A missing id or version attribute
            // leaves the field null, and then this call and hashCode throw NullPointerException.
            return _id.equals(other.getId()) && _version.equals(other.getVersion());
        }
        
        @Override
        public int hashCode()
        {
            // Uses only id and version, in line with equals. Example: id "a" (hash 97) and version
            // "1" (hash 49) give 13 * 97 + 49 = 1310. Overflow wraps silently.
            return 13 * _id.hashCode() + _version.hashCode();
        }
        
        @Override
        public String toString()
        {
            // Example: id "a" with version "1" prints as "a[1]".
            return _id + "[" + _version + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
