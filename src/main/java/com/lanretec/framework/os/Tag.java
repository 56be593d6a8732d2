/*
 * Declares an empty marker interface with no methods.
 */
package com.lanretec.framework.os;

public interface Tag
{

}
