/*
 * Decides emptiness from the value's runtime kind, checked in turn: null, character sequences,
 * collections, maps, then arrays. Any other object counts as not empty, and so does a string of
 * spaces, since only length zero is tested.
 */
package kd.taxc.tctsa.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Null, an empty string, collection, map or array count as empty.
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Array.getLength also reads primitive arrays such as int[], which a cast to Object[]
        // would reject.
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
