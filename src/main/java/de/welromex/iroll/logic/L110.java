package de.welromex.iroll.logic;

/**
 * a template subclass with no overrides
 */
public class L110 extends AbstractTemplate 
{
}
