package com.eltelio.dnotes.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Writes an object's fields to the debug log, one "name=value" pair each.
 */
public final class ObjectLogger {

    private ObjectLogger() {
    }

    /** Logs the object's instance fields under the tag; null fields only when includeNulls is set. */
    public static void log(Object object, String tag, boolean includeNulls) {
        if (object == null) {
            Logger.debug(tag, "null");
            return;
        }
        StringBuilder builder = new StringBuilder(object.getClass().getSimpleName()).append(" {");
        String separator = "";
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value != null || includeNulls) {
                    builder.append(separator).append(field.getName()).append('=').append(value);
                    separator = ", ";
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger.warning(tag, "Could not read field " + field.getName() + ": " + e);
            }
        }
        Logger.debug(tag, builder.append('}').toString());
    }
}
