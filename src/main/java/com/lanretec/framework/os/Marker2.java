/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lanretec.framework.os;

class Marker2 {
}
