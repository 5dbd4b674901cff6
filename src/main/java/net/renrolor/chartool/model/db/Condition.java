package net.renrolor.chartool.model.db;

/**
 * A condition of a where clause: an operator and its value.
 *
 */
public abstract class Condition {
    private ConditionOperator operator;
    private Object value;

    /** Generates the where clause of a condition. */
    public interface ConditionOperator {
        String generateWhere(Condition aCondition);
    }

    public ConditionOperator getOperator() {
        return operator;
    }

    public void setOperator(ConditionOperator aOperator) {
        operator = aOperator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object aValue) {
        value = aValue;
    }

    /** The where clause of this condition, as its operator writes it. */
    public String generateWhere() {
        return operator.generateWhere(this);
    }
}
