/*
 * Hands out random UUID strings. Only the "diagnostic" type also stores its id in the shared
 * lastDiagnosticId, which stays null until the first such call. Any other type, unknown ones
 * included, just gets a new UUID.
 */
package app.util;

import java.util.UUID;

public class UuidHelper {

    public static String lastDiagnosticId;

    public static String getLastDiagnosticId(){
        return lastDiagnosticId;
    }

    public static String generateId(String type) {

        if (type.equals("attachment")) {
            return UUID.randomUUID().toString();
        } else if (type.equals("log")) {
            return UUID.randomUUID().toString();
        }else if (type.equals("diagnostic")) {
            lastDiagnosticId = UUID.randomUUID().toString();
            return lastDiagnosticId;
        }
        return UUID.randomUUID().toString();
    }
}
