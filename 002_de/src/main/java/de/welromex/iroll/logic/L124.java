/*
 * Template level whose only hint is the teleporter tutorial topic.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.TutorialTopic;

/**
 * Teleporter template 
 */
public class L124 extends AbstractTemplate
{
    @Override
    public final TutorialTopic[] getHints ()
    {
        return new TutorialTopic[]{ TutorialTopic.TELEPORTER };
    }
}
