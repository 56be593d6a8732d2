package com.lanretec.framework.os;

/**
 * Empty marker interface; it declares no members, so implementing it adds no behaviour.
 */
public interface Marker {

}
