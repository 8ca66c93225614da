/*
 * Exposes one custom permission name as a static string constant.
 */
package com.eldevik.library.ble;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String bike="getui.permission.GetuiService.com.eldevik.bike";
    };
}
