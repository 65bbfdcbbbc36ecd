package app.base;

import b4.j_2;

import k4.s0_2;
import k4.x1_2;

public abstract class AbstractBaseActivity extends x1_2 implements s0_2 {

    /**
     * Both constructors leave all setup to the superclass constructor.
     */
    public AbstractBaseActivity() {
    }

    // The argument is unused; this only delegates to the no-arg constructor.
    public AbstractBaseActivity(j_2 marker) {
        this();
    }

}
