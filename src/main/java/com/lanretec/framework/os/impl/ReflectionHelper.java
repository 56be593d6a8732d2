package com.lanretec.framework.os.impl;

import java.lang.reflect.Method;

/**
 * Reflective access to members that older platform levels may lack. The target is a Class (static
 * members) or an object; every call returns null when the member is missing or fails.
 */
class ReflectionHelper {
	private final Object target;
	private final Class<?> type;

	ReflectionHelper(Object targetOrClass) {
		// A Class means static access: target stays null, which Field.get and Method.invoke accept
		// for static members.
		if (targetOrClass instanceof Class) {
			target = null;
			type = (Class<?>) targetOrClass;
		} else {
			target = targetOrClass;
			type = targetOrClass.getClass();
		}
	}

	Object getField(String name) {
		try {
			return type.getField(name).get(target);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Calls the public method with this name and as many parameters as args has (null: none).
	 */
	Object invoke(String name, Object[] args) {
		int count = args == null ? 0 : args.length;
		try {
			for (Method m : type.getMethods()) {
				// Matches by name and parameter count only; among overloads with equal count, the
				// first one getMethods returns is used, in no fixed order.
				if (m.getName().equals(name) && m.getParameterTypes().length == count) {
					return m.invoke(target, args);
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	Object invokeTyped(String name, Object[] args, Class[] types) {
		try {
			// The exact parameter types pick a single overload; a mismatch gives null.
			return type.getMethod(name, types).invoke(target, args);
		} catch (Exception ex) {
			return null;
		}
	}
}
