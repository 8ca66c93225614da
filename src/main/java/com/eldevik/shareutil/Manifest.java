/*
 * Declares one custom permission name as a constant for code to reference.
 */
package com.eldevik.shareutil;

public final class Manifest {
    public static final class permission {
        public static final String bike="getui.permission.GetuiService.com.eldevik.bike";
    }
}
