package de.zenrarix.util;

/**
 * IntegerShell
 * <P>
 * Just a shell for an integer value to use it 'by reference' for instance in
 * method arguments.
 */

public class IntegerShell {

    /**
     * The carried value.
     */
    public int value;

    /**
     * Construct an empty shell.
     */

    public IntegerShell() {
        // The field is public and mutable: a callee writes its result into value, and the caller
        // reads it back after the call.
        this.value = 0;
    }

    /**
     * Construct a shell containing a specified value.
     * 
     * @param v
     *            Value to carry.
     */
    public IntegerShell(final int v) {
        this.value = v;
    }
}
