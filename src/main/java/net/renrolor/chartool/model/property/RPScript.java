package net.renrolor.chartool.model.property;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Bindings;

import net.renrolor.chartool.model.property.function.LessThanOrEqualsFunction;
import net.renrolor.chartool.model.property.function.MetaFunction;
import net.renrolor.chartool.model.property.function.ModifyingScriptFunction;
import net.renrolor.chartool.model.property.function.NotFunction;
import net.renrolor.chartool.model.property.function.OrFunction;
import net.renrolor.chartool.model.property.function.PrintFunction;
import net.renrolor.chartool.model.property.function.RandomFunction;
import net.renrolor.chartool.model.property.function.RemainderFunction;
import net.renrolor.chartool.model.property.function.ReplaceModifierSetFunction;
import net.renrolor.chartool.model.property.function.RoundHalfFunction;
import net.renrolor.chartool.model.property.function.SetComponentStateFunction;
import net.renrolor.chartool.model.property.function.SetTextFunction;
import net.renrolor.chartool.model.property.function.SwitchFunction;
import net.renrolor.chartool.model.property.function.TrueFunction;
import net.renrolor.parser.Parser;
import net.renrolor.parser.ParserException;
import net.renrolor.parser.function.AbstractFunction;

/**
 * A script in the built in expression language. Its variables are the entries of the context, and
 * <code>node</code> is the context node unless the context binds one itself.
 *
 */
public class RPScript extends AbstractScript implements Script {
    /** Variable name of the node the script runs on. */
    public static final String NODE_VAR_NAME = "node";

    private static final Logger LOGGER = Logger.getLogger(RPScript.class.getName());

    /**
     * Creates a script in the built in expression language.
     *
     * @param aScript
     *            The source of the script.
     */
    public RPScript(String aScript) {
        super(aScript, "RPScript");
    }

    /**
     * Evaluates the expression against the context.
     *
     * @return The value of the expression, or null if an error occurred
     */
    public Object execute(final Map<String, Object> aContext) {
        Bindings old = setupContext(aContext);
        try {
            Parser parser = new Parser() {
                @Override
                public Object getVariable(String aName) throws ParserException {
                    Object value = aContext == null ? null : aContext.get(aName);
                    if (value != null || (aContext != null && aContext.containsKey(aName)))
                        return value;
                    if (aName.equals(NODE_VAR_NAME) && aContext instanceof PropertyNode)
                        return aContext;
                    return super.getVariable(aName);
                }
            };
            for (AbstractFunction function : createFunctions())
                parser.addFunction(function);
            return parser.evaluate(getScript());
        } catch (ParserException e) {
            LOGGER.log(Level.WARNING, "Error executing the script: \n" + getScript(), e);
            return null;
        } catch (RuntimeException e) {
            LOGGER.log(Level.WARNING, "Problem running the script: \n" + getScript(), e);
            return null;
        } finally {
            teardownContext(aContext, old);
        }
    }

    /** The functions of the language. */
    private static AbstractFunction[] createFunctions() {
        return new AbstractFunction[] { new LessThanOrEqualsFunction(), new MetaFunction(), new ModifyingScriptFunction(),
                new NotFunction(), new OrFunction(), new PrintFunction(), new RandomFunction(), new RemainderFunction(),
                new ReplaceModifierSetFunction(), new RoundHalfFunction(), new SetComponentStateFunction(),
                new SetTextFunction(), new SwitchFunction(), new TrueFunction() };
    }
}
