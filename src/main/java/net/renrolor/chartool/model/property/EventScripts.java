package net.renrolor.chartool.model.property;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Map;

import net.renrolor.chartool.model.xml.ConverterSupport;

/**
* Holds a set of scripts that the system can execute for built in events such
* as a property being absent. These are multiple scripts managed by a central interface.
* 
*/
@XStreamAlias("event-scripts")
@XStreamConverter(EventScripts.EventScriptsConverter.class)
public class EventScripts implements MultipleScriptOwner {
	
	/** Script manager for event scripts.	 */
	private Map<String, Script> eventScripts = new HashMap<String, Script>();
	
	/** Contains all the script descriptors used in this script manager. */
	private ScriptDescriptor[] scriptDescriptors;
	
	/** Creates a manager for event scripts using the specified script descriptors. */
	public EventScripts(ScriptDescriptor[] sd) {
		// Descriptors are required up front because unmarshalling fills an existing instance.
		assert (sd !=null) : "Script descriptors are required but null was passed.";
		this.scriptDescriptors = sd;
	}
	
	/**
	 * Gets the named script.
	 * 
	 * @param aDescriptor
	 *            The descriptor to look up
	 * @return The specified script.
	 */
	public Script getScript(ScriptDescriptor aDescriptor) {
		// Lookup is by descriptor name, so descriptors sharing a name share one slot. An unset
		// name returns null.
		return eventScripts.get(aDescriptor.getName());
	}

	/** Returns an array of all the script descriptors understood by this object. */
	public ScriptDescriptor[] getScriptDescriptors() {
		return scriptDescriptors;
	}

	/**
	 * Sets a script for the specified descriptor.
	 * 
	 * @param aDescriptor
	 *            The descriptor to set the script for.
	 * @param aScript
	 *            The script to set.
	 */
	public void setScript(ScriptDescriptor aDescriptor, Script aScript) {
		// Replaces any script already stored under the same descriptor name.
		eventScripts.put(aDescriptor.getName(), aScript);
	}
	
	/**
	 * Converts event scripts from xml.
	 *
	 */
	static public class EventScriptsConverter extends ConverterSupport implements Converter {

		@Override
		public boolean canConvert(Class aType) {
			// Only the exact class matches; subclasses are not converted.
			if (EventScripts.class == aType)
				return true;
			return false;
		}

		@Override
		public void marshal(Object aSource, HierarchicalStreamWriter aWriter, MarshallingContext aContext) {
			writeEventScripts((EventScripts) aSource, aWriter, false);
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader aReader, UnmarshallingContext aContext) {
			// Reads into the object supplied as the current object, since one cannot be built here
			// without descriptors.
			assert (aContext.currentObject() != null) : "Can not create a new event scripts object, one must be passed.";
			EventScripts scripts = (EventScripts) aContext.currentObject();
			readEventScripts(scripts, aReader, false);
			return scripts;
		}
		
	}
}
