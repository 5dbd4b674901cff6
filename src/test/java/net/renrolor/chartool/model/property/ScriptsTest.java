/*
 * Checks how a script text becomes a value or a Script. Bare literals become constants. Plain text
 * becomes an RPScript, and an Engine:: prefix picks a script engine, a game's own Java class or,
 * on request, an invokable script. The tests also cover caching: a cacheable value returns its
 * first result until the data changes, and an uncacheable one runs every time. scriptString gives
 * back the text in the form createScript accepts.
 */
package net.renrolor.chartool.model.property;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

/** Script values and the script types. */
public class ScriptsTest {
    /** A game's own Java script. */
    public static class GameScript implements Script {
        public String getScript() {
            return null;
        }

        public String getScriptType() {
            return null;
        }

        public Object execute(Map<String, Object> aContext) {
            return aContext.get(AbstractScript.GLOBAL_VAR_NAME) != null ? "game" : null;
        }
    }

    /**
     * Fails unless the text parses to a constant, then runs it with a null context, since a
     * constant needs no data.
     */
    private static Object constant(PropertyDescriptor aDescriptor, String aText) {
        Object value = aDescriptor.createScriptValue(aText);
        assertTrue(aText, value instanceof ConstantScriptPropertyValue);
        return ((ScriptPropertyValue) value).execute(null);
    }

    @Test
    public void createScriptValue() {
        PropertyDescriptor pd = new PropertyDescriptor("calc", PropertyDescriptorType.SCRIPT);
        PropertyMap data = new PropertyMap();
        assertEquals(Boolean.TRUE, constant(pd, "true"));
        assertEquals(new BigDecimal("12.5"), constant(pd, "12.5"));
        assertEquals("text", constant(pd, "'text'"));
        // A String constant written as text reads back as the same String.
        assertEquals("sword", constant(pd, PropertyDescriptorType.SCRIPT.propertyToString(pd.createScriptValue("'sword'"), null)));
        // A double-quoted number stays the String "12" after being written out and read back,
        // rather than becoming a number.
        assertEquals("12", constant(pd, PropertyDescriptorType.SCRIPT.propertyToString(pd.createScriptValue("\"12\""), null)));

        DefaultScriptPropertyValue rp = (DefaultScriptPropertyValue) pd.createScriptValue("lte(2, 3)");
        assertTrue(rp.getScriptInstance() instanceof RPScript);
        assertEquals(Boolean.TRUE, rp.execute(data));
        DefaultScriptPropertyValue js = (DefaultScriptPropertyValue) pd.createScriptValue("JavaScript::1 + 2");
        // The JavaScript:: prefix yields a CompiledScript, and 1 + 2 comes back as some Number, so
        // only its int value is compared.
        assertTrue(js.getScriptInstance() instanceof CompiledScript);
        assertEquals(3, ((Number) js.execute(data)).intValue());
        // The context variable used while the script runs is not left behind in the data map.
        assertFalse(data.containsKey(AbstractScript.CONTEXT_VAR_NAME));

        // Options go in parentheses after the type name. With cacheable=false each execute draws a
        // new random number.
        ScriptPropertyValue uncached = (ScriptPropertyValue) pd.createScriptValue("RPScript(cacheable=false)::random()");
        assertFalse(uncached.isCacheable());
        assertNotEquals(uncached.execute(data), uncached.execute(data));
        ScriptPropertyValue cached = (ScriptPropertyValue) pd.createScriptValue("random()");
        Object first = cached.execute(data);
        // A cacheable value returns the same object while the data is unchanged. After a put into
        // data it runs again and gives a different number.
        assertSame(first, cached.execute(data));
        data.put("level", BigDecimal.ONE);
        assertNotEquals(first, cached.execute(data));
    }

    @Test
    public void createScriptPicksTheType() throws Exception {
        PropertyMap data = new PropertyMap();
        data.put("a", "x");
        Script rp = AbstractScript.createScript(" lte(1, 2) ");
        assertTrue(rp instanceof RPScript);
        // Surrounding spaces are trimmed, and the default RPScript type is written without a
        // prefix while other types keep theirs.
        assertEquals("lte(1, 2)", AbstractScript.scriptString(rp));
        Script compiled = AbstractScript.createScript("JavaScript::a + 1");
        assertTrue(compiled instanceof CompiledScript);
        assertEquals("JavaScript::a + 1", AbstractScript.scriptString(compiled));
        assertEquals("x1", compiled.execute(data));
        // Building ScriptEngineScript directly with an engine name gives the same result as the
        // prefix form. Adding a String and a number joins them as text, so x and 2 give x2.
        assertEquals("x2", new ScriptEngineScript("a + 2", "JavaScript").execute(data));
        // An unknown engine name still yields a ScriptEngineScript, whose execute gives null.
        Script unknown = AbstractScript.createScript("noSuchEngine::1");
        assertTrue(unknown instanceof ScriptEngineScript);
        assertNull(unknown.execute(data));
        Script game = AbstractScript.createScript("RPGameJava::" + GameScript.class.getName());
        assertTrue(game instanceof GameJavaScript);
        assertEquals("game", game.execute(data));
        assertEquals("RPGameJava::" + GameScript.class.getName(), AbstractScript.scriptString(game));
        // The second argument true yields an InvokableScript, which keeps the function text and
        // its prefix.
        AbstractScript invokable = AbstractScript.createScript("JavaScript::function twice(x) { return x * 2; }", true);
        assertTrue(invokable instanceof InvokableScript);
        assertEquals("JavaScript::function twice(x) { return x * 2; }", AbstractScript.scriptString(invokable));
        // Blank text makes no script at all.
        assertNull(AbstractScript.createScript(" "));
    }
}
