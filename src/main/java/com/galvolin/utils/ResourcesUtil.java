package com.galvolin.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Copies resource ids into the static fields of TR's nested classes by name, then fills
 * GalvolinString fields with the matching "tivic_"-prefixed string values.
 */
public final class ResourcesUtil {
	public static void initResources(Context context) {
		Resources resources = context.getResources();
		String packageName = context.getApplicationInfo().packageName;
		try {
			Class string = null;

			HashMap<String, Class<?>> rClassMap = null;
			for (Class theClass : TR.class.getClasses()) {
				// Nested class names look like "Outer$string", so the part after '$' is the
				// resource type passed to getIdentifier.
				String key = theClass.getName().split("\\$")[1];
				if (key.equals("string")) {
					string = theClass;
				}
				for (Field field : theClass.getFields()) {
					if (field.isSynthetic()
							|| field.getName().equals("serialVersionUID")) {
						continue;
					}

					try {
						int id = getResourceId(resources, packageName, key,
								field.getName());
						// getIdentifier returns 0 when no resource of that name and type exists.
						if (id == 0) {
							// not found by name, fall back to the application's R class
							if (rClassMap == null)
								rClassMap = getRClassMap(context);
							// rClassMap is null if the application's R class was not found, and
							// rClass is null for an unknown type; either case throws here and
							// is logged per field.
							Class rClass = rClassMap.get(key);
							Debug.d("ResourcesUtil", "init field " + field.getName() + " = "
									+ id + " , from " + key);
							id = rClass.getField(field.getName()).getInt(
									null);

							Debug.d("ResourcesUtil", "init field " + field.getName() + " = "
									+ id + " , from " + key + " finish");
						} else {
							Debug.d("ResourcesUtil", "init field " + field.getName() + " = "
									+ id + " , from " + id);
						}
						// Field.set with a null target works only because these are static fields.
						field.set(null, id);
					} catch (Exception ex) {
						Debug.w("ResourcesUtil", "res " + "tivic_" + field.getName()
								+ " not found");
						Debug.w(ex);
					}
				}
			}

			// Relies on "string" having been found among TR's nested classes; if not, string is
			// null and every field here is logged as not found.
			for (Field field : GalvolinString.class.getFields()) {
				try {
					if (field.isSynthetic()
							|| field.getName().equals("serialVersionUID")) {
						continue;
					}
					// Each GalvolinString field reads the string whose name is its own name with
					// the "tivic_" prefix.
					int id = string.getField("tivic_" + field.getName()).getInt(
							null);
					Debug.d("ResourcesUtil", " init field " + field.getName() + " = "
							+ resources.getString(id) + " , from "
							+ resources.getString(id));
					field.set(null, resources.getString(id));
				} catch (Exception ex) {
					Debug.w("ResourcesUtil", "string " + "tivic_" + field.getName()
							+ " not found");
					Debug.w(ex);
				}
			}
		} catch (Exception e) {
			Debug.w("ResourcesUtil", " init res error：");
			Debug.w(e);
			throw new RuntimeException(
					"GalvolinPlatform Init Failed : Cannot find R class of Context : "
							+ context.getApplicationInfo().packageName);
		}
	}

	private static HashMap<String, Class<?>> getRClassMap(Context context) {
		try {
			Class appRClass;
			// Resolved through the application's package name, so an R class in another package is
			// not found.
			appRClass = Class.forName(context.getApplicationInfo().packageName + ".R");
			Class<?> rClasses[] = appRClass.getClasses();
			HashMap<String, Class<?>> rClassMap = new HashMap<String, Class<?>>();
			for (int i = 0; i < rClasses.length; i++) {
				// Keys use the same "$" split as initResources so lookups match.
				String key = rClasses[i].getName().split("\\$")[1];
				rClassMap.put(key, rClasses[i]);
			}
			return rClassMap;
		} catch (ClassNotFoundException e) {
			Debug.w("ResourcesUtil", "ClassNotFoundException");
			Debug.w(e);
			return null;
		}
	}

	public static int getResourceId(Resources resources, String packageName,
			String res, String name) {
		return resources.getIdentifier(name, res, packageName);
	}
}
