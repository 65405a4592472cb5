// Stand-in for the desugared name of java.util.TimeZone, which no package serves under this name.
package j$.util;

import java.util.TimeZone;

public final class DesugarTimeZone {

    public static TimeZone getTimeZone(String id) {
        return TimeZone.getTimeZone(id);
    }
}
