package com.lanretec.app;

/**
 * SellApp under the name some screens call it by.
 */
public class Application extends SellApp {
}
