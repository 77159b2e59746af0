/*
 * Predefined WaveGenerator shapes, each returning a value between -1 and 1; only IMPULS reads the
 * first argument, and RANDOM ignores both.
 */
package de.welromex.silence;

/**
 * Contains various predefined wave forms.
 */
public enum WaveForm implements WaveGenerator {


    IMPULS {
        @Override
        public double generate(double sampleRate, double value) {
            return sampleRate > value
                    ? 1
                    : 0;
        }

    },
    RANDOM {
        @Override
        public double generate(double sampleRate, double value) {
            return Math.random() * 2 - 1;
        }

    },
    SAWTOOTH {
        @Override
        public double generate(double sampleRate, double value) {
            // Maps a phase of 0..1 linearly onto -1..1, e.g. 0.25 gives -0.5.
            return 2 * value - 1;
        }

    },
    SINUS {
        @Override
        public double generate(double sampleRate, double value) {
            return Math.sin(value);
        }

    },
    SQUARE {
        @Override
        public double generate(double sampleRate, double value) {
            // Gives 1 for the first half of a 0..1 phase and -1 for the second, e.g. 0.25 gives 1
            // and 0.75 gives -1.
            return value >= 0.5
                    ? -1
                    : 1;
        }

    }
}
