/*
 * Computes binomial coefficients C(n, k) either by table lookup for n up to MAX_N or by plain
 * recursion. The static table keeps only the left half of each row, for n from 4 and k from 2.
 * coeff answers the mirrored half and the k ≤ 1 edges itself.
 */
package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Binomials {

    public static int MAX_N = 33;

    private static final Logger LOG = LoggerFactory.getLogger(Binomials.class);

    private static final long[][] pascal;

    static {
        LOG.debug("Class Binomials loaded.");
    }

    static {
        pascal = new long[MAX_N - 3][];
        for (int n = 4; n - 4 < pascal.length; n++) {
            final int line = n - 4;
            final int size = line / 2 + 1;
            pascal[line] = new long[size];
            pascal[line][0] = n * (n - 1) / 2; // (n 2)
            // Row entry k holds C(n, k + 2), built as C(n, k + 1) · (n − k − 1) / (k + 2);
            // multiplying first keeps the division exact. For n = 6 this gives 15, then 20.
            for (int k = 1; k < size; k++)
                pascal[line][k] = pascal[line][k-1] * (n - k - 1) / (k + 2);
        }
    }

    public static long coeff(final int n, final int k) {
        if (n < 0 || k < 0 || k > n) return 0l;
        if (k == 0 || k == n) return 1l;
        if (k == 1 || k == n - 1) return n; // (n 1) = n
        // Mirrors k into the stored half: for n = 6 and k = 4, k is not below 4, so index 0
        // returns C(6, 2) = 15.
        return pascal[n-4][k < n/2 + 1 ? k - 2 : n - k - 2];
    }

    public static long coeff_recursive(final int n, final int k) {
        if (n < 0 || k < 0 || k > n) return 0l;
        if (k == 0 || k == n) return 1l;
        return coeff_recursive(n - 1, k) + coeff_recursive(n - 1, k - 1);
    }

    public static void printLine(final int n) {
        System.out.print(n + ":");
        // The argument is a table row index; row i holds coefficients of n = i + 4.
        for (int k = 0; k < pascal[n].length; k++)
            System.out.print(" " + pascal[n][k]);
        System.out.println(".");
    }

    public static void printPascalsLine(final int n) {
        System.out.print("Binomial coefficients in line " + n + " are");
        for (int k = 0; k <= n; k++)
            System.out.print(" " + coeff(n, k));
        System.out.println(".");
    }

    public static void printTable() {
        for (int i = 0; i < pascal.length; i++)
            printLine(i);
    }

    private Binomials() {}
}
