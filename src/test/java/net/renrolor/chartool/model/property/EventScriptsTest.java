/*
 * Writes an EventScripts holder to XML with XStream and reads it back into a fresh holder built on
 * the same three descriptors. It checks which script type each stored text resolves to and that a
 * second write gives the same XML. It also checks that an element naming no known descriptor is
 * refused.
 */
package net.renrolor.chartool.model.property;

import static org.junit.Assert.*;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.junit.Test;

/** Event scripts read from and written to XML. */
public class EventScriptsTest {
    private static final ScriptDescriptor[] DESCRIPTORS = { new ScriptDescriptor("onLoad"), new ScriptDescriptor("onAbsent"),
            new ScriptDescriptor("onSave") };

    @Test
    public void scriptsWriteAndReadBack() {
        XStream x = new XStream(new DomDriver());
        // XStream refuses to build types that are not allowed, so fromXML would fail without this
        // line.
        x.allowTypes(new Class[] { EventScripts.class });
        x.processAnnotations(EventScripts.class);

        EventScripts scripts = new EventScripts(DESCRIPTORS);
        scripts.setScript(DESCRIPTORS[0], AbstractScript.createScript("level <= 2"));
        scripts.setScript(DESCRIPTORS[1], AbstractScript.createScript("JavaScript::value + 1"));
        String xml = x.toXML(scripts);
        // A descriptor with no script set is left out of the XML.
        assertFalse(xml, xml.contains("onSave"));

        // Passing a root object makes XStream fill that holder, which already knows the
        // descriptors that element names are matched against.
        EventScripts read = (EventScripts) x.fromXML(xml, new EventScripts(DESCRIPTORS));
        Script load = read.getScript(DESCRIPTORS[0]);
        Script absent = read.getScript(DESCRIPTORS[1]);
        // Text with no prefix becomes an RPScript. The JavaScript:: prefix picks the engine and is
        // removed from getScript.
        assertEquals("RPScript level <= 2", load.getScriptType() + " " + load.getScript());
        assertEquals("JavaScript value + 1", absent.getScriptType() + " " + absent.getScript());
        assertNull(read.getScript(DESCRIPTORS[2]));
        assertEquals(xml, x.toXML(read));

        try {
            // onClick matches no descriptor given to the holder, so reading fails with a
            // ConversionException naming it.
            x.fromXML("<event-scripts><onClick>1</onClick></event-scripts>", new EventScripts(DESCRIPTORS));
            fail();
        } catch (ConversionException e) {
            assertTrue(e.getMessage().contains("Unknown script 'onClick'"));
        }
    }
}
