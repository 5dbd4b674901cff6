/* Stand-in for the outside expression parser library (net.renrolor.parser), which can't be had. */
package net.renrolor.parser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrolor.parser.function.AbstractFunction;

/**
 * Parses and evaluates an expression: numbers (BigDecimal), strings in single or double quotes,
 * variables, calls {@code name(arg, ...)}, parentheses, the prefix operator {@code !} and the
 * infix operators {@code <=} and {@code ||} (lowest). A call or operator is evaluated through the
 * function registered under its name; a bare name of a function is a call without parameters.
 */
public class Parser {
    private final Map<String, AbstractFunction> functions = new HashMap<String, AbstractFunction>();
    private String text;
    private int pos;

    /** Registers a function under each of its names. */
    public void addFunction(AbstractFunction aFunction) {
        for (String name : aFunction.getNames())
            functions.put(name, aFunction);
    }

    /** Gives the value of a variable; this parser knows none. */
    public Object getVariable(String aName) throws ParserException {
        throw new ParserException("Unknown variable: " + aName);
    }

    /** Parses and evaluates the expression. */
    public Object evaluate(String anExpression) throws ParserException {
        text = anExpression;
        pos = 0;
        Object value = or();
        if (skip() < text.length())
            throw new ParserException("Unexpected text at " + pos + ": " + text);
        return value;
    }

    private Object or() throws ParserException {
        Object value = lessOrEqual();
        while (take("||"))
            value = call("||", list(value, lessOrEqual()));
        return value;
    }

    private Object lessOrEqual() throws ParserException {
        Object value = unary();
        while (take("<="))
            value = call("<=", list(value, unary()));
        return value;
    }

    private Object unary() throws ParserException {
        if (take("!"))
            return call("!", list(unary()));
        return primary();
    }

    private Object primary() throws ParserException {
        if (skip() >= text.length())
            throw new ParserException("Unexpected end of: " + text);
        char c = text.charAt(pos);
        int start = pos;
        if (take("(")) {
            Object value = or();
            expect(')');
            return value;
        } else if (c == '\'' || c == '"') {
            int end = text.indexOf(c, pos + 1);
            if (end < 0)
                throw new ParserException("Unclosed string at " + pos + ": " + text);
            pos = end + 1;
            return text.substring(start + 1, end);
        } else if (Character.isDigit(c) || c == '.' || c == '-') {
            pos++;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
                pos++;
            try {
                return new BigDecimal(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new ParserException("Bad number at " + start + ": " + text);
            }
        } else if (Character.isJavaIdentifierStart(c)) {
            while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos)))
                pos++;
            String name = text.substring(start, pos);
            if (take("(")) {
                List<Object> params = new ArrayList<Object>();
                if (!take(")")) {
                    do
                        params.add(or());
                    while (take(","));
                    expect(')');
                }
                return call(name, params);
            }
            if (functions.containsKey(name))
                return call(name, new ArrayList<Object>());
            return getVariable(name);
        }
        throw new ParserException("Unexpected '" + c + "' at " + pos + ": " + text);
    }

    private Object call(String aName, List<Object> theParams) throws ParserException {
        AbstractFunction function = functions.get(aName);
        if (function == null)
            throw new ParserException("Unknown function: " + aName);
        return function.evaluate(this, aName, theParams);
    }

    private static List<Object> list(Object... theValues) {
        List<Object> list = new ArrayList<Object>();
        for (Object value : theValues)
            list.add(value);
        return list;
    }

    private int skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
        return pos;
    }

    private boolean take(String aToken) {
        if (!text.startsWith(aToken, skip()))
            return false;
        pos += aToken.length();
        return true;
    }

    private void expect(char aChar) throws ParserException {
        if (!take(String.valueOf(aChar)))
            throw new ParserException("Expected '" + aChar + "' at " + pos + ": " + text);
    }
}
