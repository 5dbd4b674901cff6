/*
 * Checks that SimpleCondition turns a column named COST, an operator and a value into a WHERE
 * fragment, and that it throws IllegalArgumentException when the value has the wrong shape for the
 * operator. Both tests build the condition through the one helper, so they cover the constructor
 * and generateWhere together.
 */
package net.renrolor.chartool.model.db;

import static net.renrolor.chartool.model.db.SimpleCondition.Operator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Where clauses of simple conditions. */
public class SimpleConditionTest {

    private static String where(SimpleCondition.Operator anOperator, Object aValue) {
        return new SimpleCondition("COST", anOperator, aValue).generateWhere();
    }

    @Test
    public void everyOperatorGivesItsClause() {
        assertEquals("COST = 7", where(EQUALS, 7));
        // A single quote inside a String value is doubled, so it's becomes 'it''s'. Numbers of any
        // Number type, BigDecimal included, are written bare.
        assertEquals("COST != 'it''s'", where(NOT_EQUALS, "it's"));
        assertEquals("COST < 2.5", where(LESS_THAN, new java.math.BigDecimal("2.5")));
        assertEquals("COST > 1", where(GREATER_THAN, 1));
        assertEquals("COST <= 'a'", where(LESS_THAN_OR_EQUALS, "a"));
        assertEquals("COST >= 3", where(GREATER_THAN_OR_EQUALS, 3L));
        // IN writes each element of the array, quoting Strings and leaving numbers bare. BETWEEN
        // takes an array of exactly two elements, as the wrong-value test confirms.
        assertEquals("COST IN (1, 'a')", where(IN, new Object[] { 1, "a" }));
        assertEquals("COST BETWEEN 1 AND 10", where(BETWEEN, new Object[] { 1, 10 }));
        assertEquals("COST IS NULL", where(IS_NULL, null));
        assertEquals("COST IS NOT NULL", where(IS_NOT_NULL, null));
        assertEquals("COST LIKE 'a%'", where(LIKE, "a%"));
        // A LIKE pattern may come as a plain String or as a one-element array. A second array
        // element is added as the ESCAPE character.
        assertEquals("COST NOT LIKE 'b_'", where(NOT_LIKE, new Object[] { "b_" }));
        assertEquals("COST LIKE '100!%' ESCAPE '!'", where(LIKE, new Object[] { "100!%", "!" }));
        assertEquals("COST NOT LIKE 'a!_b' ESCAPE '!'", where(NOT_LIKE, new Object[] { "a!_b", "!" }));
    }

    @Test
    public void wrongValuesAreErrors() {
        // Each row pairs an operator with a value it must refuse: null for operators that need a
        // value, a non-array for IN and BETWEEN, a three-element BETWEEN array, any value at all
        // for the null tests, and LIKE or NOT_LIKE with a non-String, an empty array or a
        // non-String escape.
        Object[][] wrong = { { EQUALS, null }, { LIKE, null }, { IN, 1 }, { BETWEEN, 1 }, { BETWEEN, new Object[] { 1, 2, 3 } },
                { IS_NULL, 1 }, { IS_NOT_NULL, "x" }, { LIKE, 1 }, { NOT_LIKE, new Object[0] }, { LIKE, new Object[] { 1 } }, { LIKE, new Object[] { "a", 1 } } };
        for (Object[] w : wrong) {
            try {
                String clause = where((SimpleCondition.Operator) w[0], w[1]);
                // fail throws AssertionError, which the empty IllegalArgumentException catch does
                // not swallow. The message names the operator and the clause it wrongly produced.
                fail(w[0] + " gave " + clause);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
