/* Stand-in for the outside expression parser library (net.renrolor.parser), which can't be had. */
package net.renrolor.parser;

/** Parses and evaluates an expression. TODO: filled in by the scripts work. */
public class Parser {
    public Object getVariable(String aName) throws ParserException {
        throw new ParserException("Unknown variable: " + aName);
    }
}
