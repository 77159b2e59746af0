package de.welromex.iroll.logic;

/**
 * a template subclass with no overrides
 */
public class L169 extends AbstractTemplate 
{
}
