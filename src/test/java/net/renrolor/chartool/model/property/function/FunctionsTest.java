/*
 * Runs RPScript expressions against a PropertyMap to check its logic, number, meta, modifier,
 * print and Swing component functions. Each test gets a fresh data map, since JUnit makes a new
 * instance per test method. Failing expressions make execute return null and log the thrown
 * exception under the RPScript logger. The error helper captures that exception so tests can check
 * its type.
 */
package net.renrolor.chartool.model.property.function;

import static org.junit.Assert.*;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.Test;

import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.RPScript;
import net.renrolor.chartool.ui.component.TextMessage;
import net.renrolor.parser.ParserException;
import net.renrolor.parser.function.ParameterException;

/** The functions of RPScript, each run through an expression on a PropertyMap. */
public class FunctionsTest {
    private final PropertyMap data = new PropertyMap();

    private Object run(String anExpression) {
        return new RPScript(anExpression).execute(data);
    }

    /** Runs a failing expression and gives the error RPScript logged. */
    private Throwable error(String anExpression) {
        final List<Throwable> errors = new ArrayList<Throwable>();
        Handler handler = new Handler() {
            public void publish(LogRecord aRecord) {
                errors.add(aRecord.getThrown());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger(RPScript.class.getName());
        logger.addHandler(handler);
        try {
            assertNull(run(anExpression));
        } finally {
            logger.removeHandler(handler);
        }
        assertEquals(anExpression, 1, errors.size());
        return errors.get(0);
    }

    @Test
    public void logic() {
        data.put("level", new BigDecimal(2));
        assertEquals(true, run("true"));
        assertEquals(false, run("not(TRUE())"));
        assertEquals(true, run("!!true"));
        assertEquals(true, run("or(!true, true)"));
        // ! and not, and || and or, are interchangeable forms: false || false gives false.
        assertEquals(false, run("!true || not(true)"));
        // level holds BigDecimal 2, and 2.0 compares equal to it numerically.
        assertEquals(true, run("lte(level, 2.0)"));
        assertEquals(false, run("3 <= level"));
        // Two Strings compare as text, so '10' is less than "9" because 1 sorts before 9. Single
        // and double quotes both delimit Strings.
        assertEquals(true, run("'10' <= \"9\""));
        // switch(value, default, key, result, …) returns the result whose key equals the value.
        // level 2 matches key 2 and gives b, and 5 matches nothing and gives the default, none.
        assertEquals("b", run("switch(level, 'none', 1, 'a', 2, \"b\")"));
        assertEquals("none", run("switch(5, 'none', 1, 'a')"));
    }

    @Test
    public void numbers() {
        // With true a half rounds up (2.5 to 3), and with false down (2.5 to 2). A third argument
        // sets the scale, so 1.25 rounds to 1.3.
        assertEquals(new BigDecimal("3"), run("roundHalf(2.5, true)"));
        assertEquals(new BigDecimal("2"), run("roundHalf(2.5, !true)"));
        assertEquals(new BigDecimal("1.3"), run("roundHalf(1.25, true, 1)"));
        // The remainder keeps the sign of the dividend: -7 = -2 × 3 + -1.
        assertEquals(new BigDecimal("-1"), run("remainder(-7, 3)"));
        BigDecimal random = (BigDecimal) run("random()");
        assertTrue(random.signum() >= 0 && random.compareTo(BigDecimal.ONE) < 0);
        // With true, random gives a String instead of a BigDecimal.
        assertTrue(run("random(true)") instanceof String);
    }

    @Test
    public void metaAndModifiers() {
        PropertyDescriptor heroPd = new PropertyDescriptor("hero", PropertyDescriptorType.MAP, "Hero", null, null);
        heroPd.getMapProperties().add(new PropertyDescriptor("stats", PropertyDescriptorType.MAP, "Statistics", null, null));
        data.setPropertyDescriptors(new PropertyDescriptorMap(heroPd));
        PropertyMap hero = new PropertyMap();
        PropertyMap stats = new PropertyMap();
        data.put("hero", hero);
        hero.put("stats", stats);
        // meta reads the descriptor of the map the script runs on, here stats, whose display name
        // is Statistics. A parent. prefix moves up to hero's descriptor. An unknown key gives an
        // empty String.
        assertEquals("Statistics", new RPScript("meta('displayName')").execute(stats));
        assertEquals("stats", new RPScript("meta('propertyName')").execute(stats));
        assertEquals("Hero", new RPScript("meta(\"parent.displayName\")").execute(stats));
        assertEquals("", new RPScript("meta('other')").execute(stats));

        PropertyMap fire = new PropertyMap();
        fire.put("bonus", BigDecimal.ONE);
        // The event is bound without a change count and names hero as source, mods as property and
        // the fire map as new value. replaceModifiers returns null and stores under hero's mods a
        // map holding fire's bonus plus the given string and number.
        data.nodePut("event", new PropertyChangeEvent(hero, "mods", null, fire), false);
        assertNull(run("replaceModifiers(event, 'fire', 2)"));
        PropertyMap mods = (PropertyMap) hero.get("mods");
        assertEquals(BigDecimal.ONE, mods.get("bonus"));
        assertEquals("fire", mods.get("instanceStringValue"));
        assertEquals(new BigDecimal(2), mods.get("instanceNumberValue"));
    }

    @Test
    public void print() {
        List<TextMessage> messages = new ArrayList<TextMessage>();
        // print formats its text with the remaining arguments and sends a TextMessage to the
        // panel. The panel is reset to null in finally so later prints go to standard output.
        PrintFunction.setMessagePanel(messages::add);
        try {
            run("print('%s hits', 3)");
        } finally {
            PrintFunction.setMessagePanel(null);
        }
        assertEquals("3 hits", messages.get(0).getText());
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // With no panel, print writes to System.out. The autoflush stream catches the output, and
        // the real stream is restored in finally.
        System.setOut(new PrintStream(bytes, true));
        try {
            run("print('plain')");
        } finally {
            System.setOut(out);
        }
        assertEquals("plain", bytes.toString().trim());
    }

    @Test
    public void components() {
        JLabel label = new JLabel();
        JTextField field = new JTextField();
        JToggleButton toggle = new JToggleButton("keep");
        JComboBox<String> combo = new JComboBox<String>(new String[] { "a", "b" });
        data.nodePut("label", label, false);
        data.nodePut("field", field, false);
        data.nodePut("toggle", toggle, false);
        data.nodePut("combo", combo, false);
        // The number 1000.0 is shown as 1000.0, not as 1000.
        run("setText(label, 1000.0)");
        assertEquals("1000.0", label.getText());
        run("setText(field, 'typed')");
        assertEquals("typed", field.getText());
        // setValue on a toggle button selects it for 1 and clears it for 0.0, and leaves its text
        // alone.
        run("setValue(toggle, 1)");
        assertTrue(toggle.isSelected());
        assertEquals("keep", toggle.getText());
        run("setValue(toggle, 0.0)");
        assertFalse(toggle.isSelected());
        data.nodePut("nothing", new PropertyMap(), false);
        run("setValue(toggle, 1)");
        // An empty PropertyMap counts as false. Like the other setter functions checked here,
        // setValue returns an empty String.
        assertEquals("", run("setValue(toggle, nothing)"));
        assertFalse(toggle.isSelected());
        run("setText(toggle, 'label')");
        assertEquals("label", toggle.getText());
        // On a label or text field, setValue sets the text, and a number is written as plain text.
        assertEquals("", run("setValue(label, 'Brom')"));
        assertEquals("Brom", label.getText());
        assertEquals("", run("setValue(field, 12)"));
        assertEquals("12", field.getText());
        run("setValue(combo, 'b')");
        assertEquals("b", combo.getSelectedItem());
        // Colours are accepted as hex with a # or 0x prefix.
        assertEquals("", run("setBackground(label, '#FF0000')"));
        assertEquals(Color.RED, label.getBackground());
        run("setForeground(label, '0x0000FF')");
        assertEquals(Color.BLUE, label.getForeground());
        // The text no enables nothing, so the field ends up disabled.
        run("setEnabled(field, 'no')");
        assertFalse(field.isEnabled());
    }

    @Test
    public void errors() {
        data.nodePut("panel", new JPanel(), false);
        // Wrong argument types or counts give a ParameterException: not on a number, or on a
        // String, a switch key with no result, setters on a JPanel, replaceModifiers on a String,
        // remainder of a String, and lte with one argument.
        assertTrue(error("not(1)") instanceof ParameterException);
        assertTrue(error("or(!true, 'x')") instanceof ParameterException);
        assertTrue(error("switch(1, 'd', 1, 'a', 2)") instanceof ParameterException);
        assertTrue(error("switch(1, 'd', 1, print('x'))") instanceof ParameterException);
        assertTrue(error("setText(panel, 'x')") instanceof ParameterException);
        assertTrue(error("setValue(panel, 'x')") instanceof ParameterException);
        assertTrue(error("setBackground(panel, 'red')") instanceof ParameterException);
        assertTrue(error("replaceModifiers('x')") instanceof ParameterException);
        assertTrue(error("remainder(1, 'x')") instanceof ParameterException);
        assertTrue(error("lte(1)") instanceof ParameterException);
        // An unknown function name and an unknown variable name both fail with a ParserException.
        // The function case is not a ParameterException.
        Throwable unknown = error("nothing(1)");
        assertTrue(unknown instanceof ParserException && !(unknown instanceof ParameterException));
        assertTrue(error("lte(missing, 1)") instanceof ParserException);
    }
}
