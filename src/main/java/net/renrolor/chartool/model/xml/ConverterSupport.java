package net.renrolor.chartool.model.xml;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import net.renrolor.chartool.model.property.EventScripts;

/**
 * Helpers for the XStream converters. TODO: filled in by the model work.
 *
 */
public class ConverterSupport {
    protected void writeEventScripts(EventScripts theScripts, HierarchicalStreamWriter aWriter, boolean aFlag) {
    }

    protected void readEventScripts(EventScripts theScripts, HierarchicalStreamReader aReader, boolean aFlag) {
    }

    protected void writeNode(HierarchicalStreamWriter aWriter, String aName, String aText) {
    }

    protected void writeCDATANode(HierarchicalStreamWriter aWriter, String aName, String aText) {
    }

    protected void writeNode(HierarchicalStreamWriter aWriter, MarshallingContext aContext, String aName, Object aValue) {
    }
}
