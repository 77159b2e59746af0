/*
 * Adds nothing to AbstractTemplate, so its default data is 96 by 96.
 */
package de.welromex.iroll.logic;

public class L073 extends AbstractTemplate
{
	
}
