package net.renrolor.chartool.model.db;

import java.text.MessageFormat;

/**
 * Conditions use operators to compare columns to values using a standard sql where clause. Simple
 * conditions deal with single conditions only and are not nestable, a complex condition is required
 * for that behavior.
 *
 */
public class SimpleCondition extends Condition {
    /**
     * Column the operator's pattern places at {0}. No null check is done when the clause is built.
     */
    private String columnName;

    /**
     * Simple condition operators only have one object, a simple where clause.
     */
    public enum Operator implements Condition.ConditionOperator {
        /**
         * In each pattern {0} is the column and {1} the first value; {2} is BETWEEN's second value
         * and LIKE's escape part (empty without one).
         * For example, EQUALS on column name with value 7 formats to "name = 7".
         */
        EQUALS("{0} = {1}"), NOT_EQUALS("{0} != {1}"),
        LESS_THAN("{0} < {1}"), GREATER_THAN("{0} > {1}"),
        LESS_THAN_OR_EQUALS("{0} <= {1}"), GREATER_THAN_OR_EQUALS("{0} >= {1}"),
        IN("{0} IN ({1})"), BETWEEN("{0} BETWEEN {1} AND {2}"),
        IS_NULL("{0} IS NULL"), IS_NOT_NULL("{0} IS NOT NULL"),
        LIKE("{0} LIKE {1}{2}"), NOT_LIKE("{0} NOT LIKE {1}{2}");

        private MessageFormat sql;

        private Operator(String pattern) {
            this.sql = new MessageFormat(pattern);
        }

        /**
         * Creates a where clause for the condition using this as the operator. Some operators
         * require multiple values such as in and between, how this is done is operator specific.
         * 
         * @param condition
         *            Condition being used, must be a SimpleCondition otherwise an
         *            {@link IllegalArgumentException} exception is thrown
         * @return A valid where clause
         */
        public String generateWhere(Condition condition) {
            if (!(condition instanceof SimpleCondition))
                throw new IllegalArgumentException("A simple condtion operator can only be used in a simple condition");
            SimpleCondition simpleCondition = (SimpleCondition) condition;

            // Sized for the largest pattern (BETWEEN uses {0}..{2}). Slots an operator does not
            // fill stay null.
            String[] args = new String[3];
            args[0] = simpleCondition.getColumnName();

            // Null values are rejected for every operator except the two null checks, which in
            // turn require a null value.
            if (condition.getValue() == null && (this != Operator.IS_NULL && this != Operator.IS_NOT_NULL))
                throw new IllegalArgumentException(name() + " requires some values but none were passed");

            switch (this) {
            case IN:
                if (!(condition.getValue() instanceof Object[]))
                    throw new IllegalArgumentException(name() + " requires an array of objects for its values");
                // Elements are converted one by one and joined with ", ". For example, {1, "a"}
                // gives "col IN (1, 'a')".
                Object[] values = (Object[]) condition.getValue();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < values.length; i++) {
                    if (i > 0)
                        sb.append(", ");
                    sb.append(convertValue(values[i]));
                }
                args[1] = sb.toString();
                break; // The in clause
            case BETWEEN:
                if (!(condition.getValue() instanceof Object[]))
                    throw new IllegalArgumentException(name() + " requires an array of objects for its values");
                Object[] valueArray = (Object[]) condition.getValue();
                // Exactly two bounds are required. For example, {1, 10} gives "col BETWEEN 1 AND
                // 10".
                if (valueArray.length != 2)
                    throw new IllegalArgumentException(name() + " requires exactly 2 values but " + valueArray.length + " were passed");
                args[1] = convertValue(valueArray[0]);
                args[2] = convertValue(valueArray[1]);
                break; // The between clause
            case IS_NULL:
            case IS_NOT_NULL:
                if (condition.getValue() != null)
                    throw new IllegalArgumentException(name() + " requires that no value is passed but something was");
                break; // Null checks
            case LIKE:
            case NOT_LIKE:
                // LIKE accepts either a plain String pattern or an array holding a pattern and an
                // optional escape value.
                args[2] = "";
                if (condition.getValue() instanceof String)
                    args[1] = convertValue(condition.getValue());
                else if (condition.getValue() instanceof Object[]) {
                    Object[] likeValues = (Object[]) condition.getValue();
                    // The array must hold 1 or 2 elements; any other length is rejected.
                    if (likeValues.length > 2 || likeValues.length == 0)
                        throw new IllegalArgumentException(name() + " require 1 or 2 values but " + likeValues.length + " were passed");
                    if (!(likeValues[0] instanceof String))
                        throw new IllegalArgumentException(name() + " requires the first value to be a string but a " + likeValues[0].getClass() + " was passed");
                    args[1] = convertValue(likeValues[0]);
                    if (likeValues.length == 2 && likeValues[1] != null && !(likeValues[1] instanceof String))
                        throw new IllegalArgumentException(name() + " requires the second value to be a string but a " + likeValues[1].getClass() + " was passed");
                    else if (likeValues.length == 2 && likeValues[1] != null)
                        args[2] = " ESCAPE " + convertValue(likeValues[1]);
                } else
                    throw new IllegalArgumentException(name() + " requires an array of objects for its values");
                break;

            default:
                // All remaining operators compare against a single converted value.
                args[1] = convertValue(condition.getValue());
            }

            return sql.format(args);
        }

        /**
         * Converts various values into strings that can be used in a where clause.
         * 
         * @param value
         *            Value to convert to a string.
         * @return Converted value as a string
         */
        private String convertValue(Object value) {
            // Numbers go in unquoted. Everything else is quoted using its toString form.
            if (value instanceof Number) // Simple.
                return value.toString();
            String sValue = null;
            if (value instanceof String)
                sValue = (String) value;
            else
                sValue = value.toString();
            // TODO There are other chars besides ' that need to be checked
            if (sValue.indexOf('\'') >= 0)
                sValue = sValue.replace("'", "''");
            return "'" + sValue + "'";
        }
    }

    /**
     * Column, operator and value stay unset until their setters are called.
     */
    public SimpleCondition() { }
    
    public SimpleCondition(String col, Operator op, Object val) {
        this.columnName = col;
        setOperator(op);
        setValue(val);
    }

    /** Getter for columnName */
    public String getColumnName() {
        return this.columnName;
    }

    /** Setter for columnName */
    public void setColumnName(String aColumnName) {
        this.columnName = aColumnName;
    }

    /** Getter for operator */
    @Override
    public Operator getOperator() {
        return (Operator) super.getOperator();
    }

    /** Setter for operator */
    public void setOperator(Operator aOperator) {
        super.setOperator(aOperator);
    }

    @Override
    public String toString() {
        // Falls back to the raw fields when there is no operator or the clause cannot be built.
        if (getOperator() != null) try {
            return "SimpleCondition: " + getOperator().generateWhere(this);
        } catch (RuntimeException e) {
            // Trying to generate a where clause can throw exceptions but we just want to
            // print the object, so not a critical problem
        }
        return "SimpleCondition: " + getColumnName() + "," + getOperator() + "," + getValue();
    }

    /** Getter for value */
    @Override
    public Object getValue() {
        return super.getValue();
    }

    /** Setter for value */
    @Override
    public void setValue(Object aValue) {
        super.setValue(aValue);
    }
}
