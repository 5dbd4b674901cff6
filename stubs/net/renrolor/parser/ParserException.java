/* Stand-in for the outside expression parser library (net.renrolor.parser), which can't be had. */
package net.renrolor.parser;

/** An error while parsing or evaluating an expression. */
public class ParserException extends Exception {
    public ParserException(String aMessage) {
        super(aMessage);
    }

    public ParserException(Throwable aCause) {
        super(aCause);
    }
}
