package solver.linear;

/** The solver's variables, each stored at its id. */
public class VariablePool {
    public SolverVariable[] indexedVariables = new SolverVariable[32];
}
