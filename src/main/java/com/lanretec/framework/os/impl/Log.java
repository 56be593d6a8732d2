package com.lanretec.framework.os.impl;

/**
 * The process logger under the name the store and payment code use.
 */
public class Log extends Logger {
}
