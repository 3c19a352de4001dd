/*
 * Wraps the JSON conversion of AppUtils. fromJson and serialize turn any exception into null,
 * while toJson passes the Jackson exception to its caller. SessionManager reads with fromJson, so
 * saved text that can't be read counts as signed out.
 */
package helpers;

import com.evvodor.chess.common.AppUtils;
import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * JSON for saved games and gifts. fromJson gives null for text it can't read.
 */
public class JsonHelper {

    public static Object fromJson(String json, Class<?> type) {
        try {
            return AppUtils.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) throws JsonProcessingException {
        return AppUtils.toJson(object);
    }

    /**
     * toJson without the checked exception: null for an object it can't write.
     */
    public static String serialize(Object object) {
        try {
            return AppUtils.toJson(object);
        } catch (Exception e) {
            return null;
        }
    }
}
