/*
 * Per-slot bookkeeping that SourcePool fills in and reads when choosing sources.
 */
package de.welromex.audio;

final class Slot {

    long lastStartTime;
    Source source;
    long startCount;

    Slot(SourcePool sourcePool) {
    }

}
