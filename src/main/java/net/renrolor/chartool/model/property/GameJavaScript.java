package net.renrolor.chartool.model.property;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Bindings;

/**
 * A script written in Java by a game: its text names a class implementing {@link Script}, which is
 * instantiated once and run in its place.
 *
 */
public class GameJavaScript extends AbstractScript implements Script {
    /** Transient, so the class is instantiated again after deserialization. */
    private transient Script instance;

    private static final Logger LOGGER = Logger.getLogger(GameJavaScript.class.getName());

    /**
     * Creates a script run by a game's Java class.
     *
     * @param aScript
     *            The name of the class.
     */
    public GameJavaScript(String aScript) {
        super(aScript, "RPGameJava");
    }

    /**
     * Runs the game's class against the context.
     *
     * @return The value the class returns, or null if an error occurred
     */
    public Object execute(Map<String, Object> aContext) {
        Bindings old = setupContext(aContext);
        try {
            if (instance == null)
                instance = (Script) Class.forName(getScript().trim(), true, Thread.currentThread().getContextClassLoader())
                        .getDeclaredConstructor().newInstance();
            return instance.execute(aContext);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Problem running the game class: " + getScript(), e);
            return null;
        } finally {
            teardownContext(aContext, old);
        }
    }
}
