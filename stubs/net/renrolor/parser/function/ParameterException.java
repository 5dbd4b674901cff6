/* Stand-in for the outside expression parser library (net.renrolor.parser), which can't be had. */
package net.renrolor.parser.function;

import net.renrolor.parser.ParserException;

/** A function was given wrong parameters. */
public class ParameterException extends ParserException {
    public ParameterException(String aMessage) {
        super(aMessage);
    }
}
