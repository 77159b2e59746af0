package de.welromex.iroll.logic;

/**
 * a template subclass with no overrides
 */
public class L101 extends AbstractTemplate 
{
}
