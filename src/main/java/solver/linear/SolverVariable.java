package solver.linear;

import java.util.ArrayList;
import java.util.List;

/** A variable of the solver: its id, how many rows use it, and those rows. */
public class SolverVariable {
    public int id = -1;
    public int usageInRowCount = 0;
    public final List<Equation> rows = new ArrayList<>();

    public void addToRow(Equation row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public void removeFromRow(Equation row) {
        rows.remove(row);
    }

    @Override
    public String toString() {
        return "var" + id;
    }
}
