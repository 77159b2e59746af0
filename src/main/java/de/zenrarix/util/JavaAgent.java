package de.zenrarix.util;

import java.lang.instrument.Instrumentation;

/**
 * The <code>JavaAgent</code> class stores the <code>Instrumentation</code>
 * object and the agent options passed to its <code>premain</code> method, so
 * other code can use them later.
 * 
 * @see #premain(String, Instrumentation)
 */

public class JavaAgent {

    /**
     * Storage variable for the instrumentation reference.
     */
    public static Instrumentation INSTRUMENTATION = null;

    /**
     * Storage variable for the agent options.
     */
    public static String OPTIONS = null;

    /**
     * Called by the VM before the application's <code>main</code> method when
     * this class is used as a Java agent. Stores the given arguments in the
     * static fields of this class.
     * 
     * @param options
     *            the agent options, possibly <code>null</code>.
     * @param instrumentation
     *            an instance of the {@link java.lang.instrument.Instrumentation} 
     *            java platform interface that provides operations for a Java 
     *            programming language agent.
     * @see java.lang.instrument.Instrumentation
     */
    
    public static void premain(String options, Instrumentation instrumentation) {
        // The VM calls premain only when the jar's manifest names this class as Premain-Class and
        // the program is launched with -javaagent. Otherwise both fields stay null.
        JavaAgent.OPTIONS = options;
        JavaAgent.INSTRUMENTATION = instrumentation;
    }
}
