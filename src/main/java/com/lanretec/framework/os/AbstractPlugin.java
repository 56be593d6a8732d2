/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.lanretec.framework.os;

public abstract class AbstractPlugin
{
}
