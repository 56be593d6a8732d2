/*
 * Pairs a port with the forwarder that delivers its pushes to one listener.
 */
package com.lanretec.framework.os;

class PortSubscription {
	MessageForwarder forwarder;
	int port;
	PortSubscription(MessageForwarder forwarder, int port) {
		this.forwarder = forwarder;
		this.port = port;
	}
}
