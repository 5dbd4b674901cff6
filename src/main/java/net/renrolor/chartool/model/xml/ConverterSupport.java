package net.renrolor.chartool.model.xml;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import net.renrolor.chartool.model.property.AbstractScript;
import net.renrolor.chartool.model.property.MultipleScriptOwner;
import net.renrolor.chartool.model.property.Script;
import net.renrolor.chartool.model.property.ScriptDescriptor;

/**
 * Helpers for the XStream converters.
 *
 */
public class ConverterSupport {

    /**
     * Write a node per script descriptor that has a script: the node is named by the descriptor
     * and holds the script's text, with a "type::" prefix unless it is an RPScript.
     *
     * @param theScripts the owner of the scripts.
     * @param aWriter the writer, positioned in the node that holds the script nodes.
     * @param isCDATA true to write the texts with {@link #writeCDATANode}.
     */
    protected void writeEventScripts(MultipleScriptOwner theScripts, HierarchicalStreamWriter aWriter, boolean isCDATA) {
        for (ScriptDescriptor sd : theScripts.getScriptDescriptors()) {
            String text = AbstractScript.scriptString(theScripts.getScript(sd));
            if (text == null)
                continue;
            if (isCDATA)
                writeCDATANode(aWriter, sd.getName(), text);
            else
                writeNode(aWriter, sd.getName(), text);
        }
    }

    /**
     * Read the script nodes written by {@link #writeEventScripts}: each child node names a script
     * descriptor of the owner and holds its script (see {@link AbstractScript#createScript(String)}).
     *
     * @param theScripts the owner to set the scripts of.
     * @param aReader the reader, positioned on the node that holds the script nodes.
     * @param isCDATA how the texts were written; both forms read the same.
     * @throws ConversionException for a node that names no script descriptor.
     */
    protected void readEventScripts(MultipleScriptOwner theScripts, HierarchicalStreamReader aReader, boolean isCDATA) {
        while (aReader.hasMoreChildren()) {
            aReader.moveDown();
            ScriptDescriptor descriptor = null;
            for (ScriptDescriptor sd : theScripts.getScriptDescriptors())
                if (sd.getName().equals(aReader.getNodeName()))
                    descriptor = sd;
            if (descriptor == null)
                throw new ConversionException("Unknown script '" + aReader.getNodeName() + "'");
            Script script = AbstractScript.createScript(aReader.getValue());
            theScripts.setScript(descriptor, script);
            aReader.moveUp();
        }
    }

    /**
     * Write a node holding a text.
     *
     * @param aWriter the writer.
     * @param aName the name of the node.
     * @param aText the text, or null for an empty node.
     */
    protected void writeNode(HierarchicalStreamWriter aWriter, String aName, String aText) {
        aWriter.startNode(aName);
        if (aText != null)
            aWriter.setValue(aText);
        aWriter.endNode();
    }

    /**
     * Write a node holding a text such as a script. XStream's writers escape the characters of
     * markup in it, so it reads back as the same text a CDATA section would give.
     *
     * @param aWriter the writer.
     * @param aName the name of the node.
     * @param aText the text, or null for an empty node.
     */
    protected void writeCDATANode(HierarchicalStreamWriter aWriter, String aName, String aText) {
        writeCDATANode(aWriter, aName, aText, null, null);
    }

    /**
     * Write a node holding a text, as {@link #writeCDATANode(HierarchicalStreamWriter, String, String)},
     * with an attribute.
     *
     * @param aWriter the writer.
     * @param aName the name of the node.
     * @param aText the text, or null for an empty node.
     * @param anAttribute the name of the attribute.
     * @param aValue the value of the attribute, or null to write no attribute.
     */
    protected void writeCDATANode(HierarchicalStreamWriter aWriter, String aName, String aText, String anAttribute, String aValue) {
        aWriter.startNode(aName);
        if (aValue != null)
            aWriter.addAttribute(anAttribute, aValue);
        if (aText != null)
            aWriter.setValue(aText);
        aWriter.endNode();
    }

    /**
     * Write a node holding an object, written by its own converter.
     *
     * @param aWriter the writer.
     * @param aContext the context that converts the object.
     * @param aName the name of the node.
     * @param aValue the object.
     */
    protected void writeNode(HierarchicalStreamWriter aWriter, MarshallingContext aContext, String aName, Object aValue) {
        aWriter.startNode(aName);
        aContext.convertAnother(aValue);
        aWriter.endNode();
    }
}
