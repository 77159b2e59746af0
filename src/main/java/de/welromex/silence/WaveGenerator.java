package de.welromex.silence;

/**
 * Something that creates a wave form.
 */
public interface WaveGenerator {

    /**
     * Generates a sample for index {@code sample}. Will be adjusted to
     * maximum amplitude. Therefor the result must beetwen -1 and 1, used to
     * fill high fidelity wave samples.
     * 
     * @param sample ... to create
     * @param value ... value used for this sample. Some generators impose
     *        constraints on this. Need to be read by concrete generators.
     * @return sample value for requested index, always between -1 and 1.
     */
    public double generate(double sample, double value);

}
