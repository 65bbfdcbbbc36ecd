/*
 * Keeps one equation's coefficients as a linked list threaded through three parallel arrays, where
 * an entry is a slot index: variableIds holds the variable id, values its coefficient and
 * nextIndices the following slot. head is the first slot, and -1 ends the list and marks a freed
 * slot in variableIds. New entries are linked in after the last entry with a smaller id. Each add
 * or removal also updates the variable's usageInRowCount and calls addToRow or removeFromRow with
 * owner. Free slots come from tail, a freed slot or the first -1 slot, and the arrays double when
 * none is left.
 */
package solver.linear;

import java.util.Arrays;

public class ArrayRow implements Equation.VariableMap {

    public final Equation owner;
    public final VariablePool pool;

    /**
     * Count of linked entries; every walk stops at -1 or after size steps, whichever comes first.
     */
    public int size = 0;
    /**
     * Starts at 8 and doubles on growth; the three arrays are always re-copied to this length
     * together.
     */
    public int capacity = 8;



    /**
     * In the code here, only removeVariable touches this, setting it to null when the removed
     * variable is the cached one.
     */
    public SolverVariable cachedVariable =  null;

    //Linked Lists
    public int[] variableIds = new int[capacity]; // Stores the Id of the corresponding variable at the index).
    public int[] nextIndices = new int[capacity];
    public float[] values = new float[capacity];
    public int head = -1;
    /**
     * Highest slot handed out so far while not full; once full, the slot most recently freed,
     * offered first for reuse.
     */
    public int tail = -1;
    public boolean full = false;

    /**
     * Coefficients with absolute value below 0.001 are treated as zero when added.
     */
    public static float epsilon = 0.001f;

    public ArrayRow(final Equation owner, final VariablePool pool) {
        this.owner = owner;
        this.pool = pool;
    }
    /**
     * Returns the coefficient of the index-th entry in list order, not the slot index, or 0 if the
     * list is shorter than index.
     */
    @Override
    public float valueAt(final int index) {
        for (int i = head, n = 0; i != -1 && n < size; i = nextIndices[i], n++) {
            if (n == index) return values[i];
        }
        return 0.0F;
    }
    /**
     * Substitutes eq's definition for eq.variable. For example, a row holding 2 for x with eq
     * defining x by {y: 3, z: -1} drops x, adds 6 to y and -2 to z, and returns 2. If x is absent,
     * amount is 0, so every addition is ignored.
     */
    @Override
    public float addRow(final Equation eq, final boolean removeFromDef) {
        float amount = getVariableValue(eq.variable);
        removeVariable(eq.variable, removeFromDef);
        final Equation.VariableMap eVariableMap = eq.variables;
        final int eVariableMapSize = eVariableMap.size();
        for (int i = 0; i < eVariableMapSize; i++) {
            final SolverVariable var = eVariableMap.variableAt(i);
            addVariable(var, amount * eVariableMap.getVariableValue(var), removeFromDef);
        }
        return amount;
    }
    /**
     * Unlinks the matching entry, marks its slot -1 and, when full, records it in tail for reuse.
     * Returns the removed coefficient, or 0 if the variable is absent.
     */
    @Override
    public final float removeVariable(final SolverVariable v, final boolean removeFromDef) {
        if (cachedVariable == v) {
            cachedVariable = null;
        }
        if (head == -1) return 0.0F;
        for (int i = head, n = 0, prev = -1; i != -1 && n < size; i = nextIndices[i], n++) {
            if (variableIds[i] == v.id) {
                if (i == head) {
                    head = nextIndices[i];
                } else {
                    nextIndices[prev] = nextIndices[i];
                }
                if (removeFromDef) {
                    v.removeFromRow(owner);
                }
                v.usageInRowCount--;
                size--;
                variableIds[i] = -1;
                if (full) {
                    tail = i;
                }
                return values[i];
            }
            prev = i;
        }
        return 0.0F;
    }
    /**
     * Detaches every listed variable from owner through the pool, then empties the list. Slot
     * contents are left in place, and tail returns to -1, so new entries fill slots from 0 again.
     */
    @Override
    public final void clear() {
        for (int i = head, n = 0; i != -1 && n < size; i = nextIndices[i], n++) {
            SolverVariable var = pool.indexedVariables[variableIds[i]];
            if (var != null) {
                var.removeFromRow(owner);
            }
        }
        head = -1;
        tail = -1;
        full=false;
        size = 0;
    }
    @Override
    public boolean hasVariable(final SolverVariable v) {
        if (head == -1) return false;
        for (int i = head, n = 0; i != -1 && n < size; i = nextIndices[i], n++) {
            if (variableIds[i] == v.id) {
                return true;
            }
        }
        return false;
    }
    @Override
    public int size() {
        return size;
    }
    /**
     * Adds amount to the variable's coefficient, creating the entry if needed and unlinking it
     * when the sum snaps to zero.
     */
    @Override
    public void addVariable(final SolverVariable varToAdd, final float amount, boolean removeFromDef) {
        // Coefficients too close to zero are ignored.
        if (amount > -epsilon && amount < epsilon) return;
        // Empty row: the variable takes the first slot.
        if (head == -1) {
            head = 0;
            values[0] = amount;
            variableIds[0] = varToAdd.id;
            nextIndices[0] = -1;
            varToAdd.usageInRowCount++;
            varToAdd.addToRow(owner);
            ++size;
            // While not full, tail follows the highest slot used; reaching the array length sets
            // full and clamps tail to the last slot.
            if (!full) ++tail;
            if (tail >= variableIds.length) {
                full = true;
                tail = variableIds.length - 1;
            }
            return;
        }
        //If the variable is already in the expression, adjust it's coefficient
        int prev = -1;
        for (int index = head, n = 0; index != -1 && n < size; index = nextIndices[index], n++) {
            if (variableIds[index] == varToAdd.id) {
                float val = values[index] + amount;
                // The summed value snaps to zero near zero: an existing 0.5 plus -0.4995 gives
                // 0.0005, which becomes 0 and removes the entry.
                if (val > -epsilon && val < epsilon) val = 0F;
                values[index] = val;
                if (val == 0F) {
                    if (index == head) {
                        head = nextIndices[index];
                    } else {
                        nextIndices[prev] = nextIndices[index];
                    }
                    if (removeFromDef) {
                        varToAdd.removeFromRow(owner);
                    }
                    if (full) {
                        tail = index;// Remember the freed slot for reuse
                    }
                    varToAdd.usageInRowCount--;
                    --size;
                }
                return;
            }
            // Last entry with a smaller id, after which the new variable is linked
            if (variableIds[index] < varToAdd.id) prev = index;
        }
        //Add the variable, try to put the variable in the correct position according to orderly linked array
        int i;
        if (full) {
            // When full, reuse the last freed slot if it is still empty.
            i = tail;
            // The freed slot remembered in tail may have been refilled since; a non -1 id forces
            // the search below.
            if (variableIds[i] != -1) i = variableIds.length;
        } else {
            i = tail + 1;
        }
        if (i >= variableIds.length) {
            // In case we are running out of space, look for the leftmost available space which is filled with -1.
            if (size < variableIds.length) {
                for (int idx = 0; idx < variableIds.length; idx++) {
                    if (variableIds[idx] == -1) {
                        i = idx;
                        break;
                    }
                }
            }
        }
        // If we're still running out of empty space in case of size == variableIds.length which implies that we've exceeded the capacity
        if (i >= variableIds.length) {
            // In such a case, we'll have to increase the size of our array itself.
            i = variableIds.length;
            // Example of growth: with 8 slots all used, capacity becomes 16, the new entry takes
            // slot 8, and tail is set to 7 so the increment below brings it to 8.
            capacity *= 2;
            this.full = false;
            tail = ((capacity / 2) - 1);
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }
        variableIds[i] = varToAdd.id;
        values[i] = amount;
        if (prev != -1) {// if variable is in between
            nextIndices[i] = nextIndices[prev];
            nextIndices[prev] = i;
        } else {
            // No entry has a smaller id, so the new entry becomes the head.
            nextIndices[i] = head;
            head = i;
        }
        varToAdd.usageInRowCount++;
        varToAdd.addToRow(owner);
        ++size;
        if (!full) ++tail;
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    /**
     * Linear walk by id; returns 0 when the variable is absent.
     */
    @Override
    public final float getVariableValue(final SolverVariable v) {
        for (int i = head, n = 0; i != -1 && n < size; i = nextIndices[i], n++) {
            if (variableIds[i] == v.id) {
                return values[i];
            }
        }
        return 0.0F;
    }
    /**
     * Maps the index-th entry in list order back to its variable through pool.indexedVariables, or
     * returns null past the end.
     */
    @Override
    public SolverVariable variableAt(final int index) {
        for (int i = head, n = 0; i != -1 && n < size; i = nextIndices[i], n++) {
            if (n == index) return pool.indexedVariables[variableIds[i]];
        }
        return null;
    }
    /**
     * Sets rather than adds. A zero value removes the variable, along with its owner link. An
     * existing entry is overwritten without the epsilon check, and slot allocation otherwise
     * matches addVariable.
     */
    @Override
    public final void putVariable(final SolverVariable var, final float value) {
        if (value == 0F) {
            removeVariable(var, true);
            return;
        }
        if (head == -1) {
            head = 0;
            values[0] = value;
            variableIds[0] = var.id;
            nextIndices[0] = -1;
            var.usageInRowCount++;
            var.addToRow(owner);
            ++size;
            if (!full) ++tail;
            if (tail >= variableIds.length) {
                full = true;
                tail = variableIds.length - 1;
            }
            return;
        }
        int prev = -1;
        for (int index = head, n = 0; index != -1 && n < size; index = nextIndices[index], n++) {
            if (variableIds[index] == var.id) {
                values[index] = value;
                return;
            }
            if (variableIds[index] < var.id) prev = index;
        }
        int i;
        if (full) {
            i = tail;
            if (variableIds[i] != -1) i = variableIds.length;
        } else {
            i = tail + 1;
        }
        if (i >= variableIds.length) {
            if (size < variableIds.length) {
                for (int idx = 0; idx < variableIds.length; idx++) {
                    if (variableIds[idx] == -1) {
                        i = idx;
                        break;
                    }
                }
            }
        }
        if (i >= variableIds.length) {
            i = variableIds.length;
            capacity *= 2;
            this.full = false;
            tail = ((capacity / 2) - 1);
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }
        variableIds[i] = var.id;
        values[i] = value;
        if (prev != -1) {// if variable is in between
            nextIndices[i] = nextIndices[prev];
            nextIndices[prev] = i;
        } else {
            nextIndices[i] = head;
            head = i;
        }
        var.usageInRowCount++;
        var.addToRow(owner);
        ++size;
        if (!full) ++tail;
        // Unlike addVariable, this also marks the row full as soon as size reaches the array
        // length.
        if (size >= variableIds.length) {
            full = true;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }
    /**
     * Divides every coefficient in place; under float rules, n of 0 turns them into infinities or
     * NaN.
     */
    @Override
    public void divide(final float n) {
        for (int i = head, nn = 0; i != -1 && nn < size; i = nextIndices[i], nn++) {
            values[i] = values[i] / n;
        }
    }
    @Override
    public void negate() {
        for (int i = head, n = 0; i != -1 && n < size; i = nextIndices[i], n++) {
            values[i] = values[i] * -1;
        }
    }

    /**
     * Lists entries in list order as " -> value : variable", using each variable's own toString.
     */
    @Override
    public String toString() {
        String result = "";
        for (int i = head, n = 0; i != -1 && n < size; i = nextIndices[i], n++) {
            result += " -> ";
            result += "" + values[i] + " : ";
            result += "" + pool.indexedVariables[variableIds[i]];
        }
        return result;
    }

}
