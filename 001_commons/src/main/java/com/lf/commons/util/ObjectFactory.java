package com.lf.commons.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * Reflection helpers: create objects by class name, read fields that a library keeps private, and
 * compare two objects field by field.
 */
public class ObjectFactory {

	/**
	 * Creates an instance of the named class.
	 * @param quiet true to return null on failure instead of throwing
	 * @param types parameter types of the constructor, or null to take the classes of the arguments
	 */
	public static Object create(boolean quiet, String className, Class<?>[] types, Object[] args) {
		try {
			if (types == null) {
				// The runtime classes must match the constructor exactly. An Integer argument does
				// not find an int or Number parameter. A null argument fails here like any other
				// failure.
				types = new Class<?>[args.length];
				for (int i = 0; i < args.length; i++) {
					types[i] = args[i].getClass();
				}
			}
			// Only public constructors are found.
			return Class.forName(className).getConstructor(types).newInstance(args);
		} catch (Exception e) {
			if (quiet) {
				// Quiet mode still prints the stack trace.
				e.printStackTrace();
				return null;
			}
			throw new IllegalArgumentException("Cannot create " + className, e);
		}
	}

	/** @return the value of the field of the object (declared in its class or a superclass) */
	public static Object getField(Object object, String name) throws ReflectiveOperationException {
		return findField(object.getClass(), name).get(object);
	}

	/** @return the value of the static field of the named class */
	public static Object getStaticField(String className, String name) throws ReflectiveOperationException {
		return findField(Class.forName(className), name).get(null);
	}

	private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
		// The first declaration found wins, so a subclass field hides a superclass field of the
		// same name.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** @return true if both objects are of one class and all their instance fields are equal */
	public static boolean matches(Object a, Object b) {
		if (a == null || b == null || a.getClass() != b.getClass()) {
			// With a null or classes that differ, only identity counts: two nulls match, but a
			// null and an object do not.
			return a == b;
		}
		try {
			for (Class<?> c = a.getClass(); c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					// Arrays are compared element by element. Other fields use their own equals,
					// not a field-by-field walk.
					if (!Objects.deepEquals(field.get(a), field.get(b))) {
						return false;
					}
				}
			}
			return true;
		} catch (IllegalAccessException e) {
			return false;
		}
	}
}
