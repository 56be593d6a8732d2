package com.lanretec.framework.os.impl;

/**
 * The settings store under the name the app's main class uses; all of it is AppConfig's.
 */
public class Preferences extends AppConfig {
}
