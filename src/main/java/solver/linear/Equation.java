package solver.linear;

/** A row of the solver: the variable it defines and the coefficients of the other variables. */
public class Equation {
    public SolverVariable variable;
    public final VariableMap variables;

    public Equation(VariablePool pool) {
        this.variables = new ArrayRow(this, pool);
    }

    /** The coefficients of one row, by variable. */
    public interface VariableMap {
        float valueAt(int index);

        float addRow(Equation eq, boolean removeFromDef);

        float removeVariable(SolverVariable v, boolean removeFromDef);

        void clear();

        boolean hasVariable(SolverVariable v);

        int size();

        void addVariable(SolverVariable v, float amount, boolean removeFromDef);

        float getVariableValue(SolverVariable v);

        SolverVariable variableAt(int index);

        void putVariable(SolverVariable v, float value);

        void divide(float amount);

        void negate();
    }
}
