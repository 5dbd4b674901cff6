/* Stand-in for the outside expression parser library (net.renrolor.parser), which can't be had. */
package net.renrolor.parser.function;

import net.renrolor.parser.ParserException;

/** An error while evaluating a function. */
public class EvaluationException extends ParserException {
    public EvaluationException(String aMessage) {
        super(aMessage);
    }

    public EvaluationException(Throwable aCause) {
        super(aCause);
    }
}
