package de.welromex.iroll.logic;

/**
 * a template subclass with no overrides
 */
public class L095 extends AbstractTemplate 
{
}
