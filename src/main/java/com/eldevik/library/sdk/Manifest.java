/*
 * Holds one permission name string as a constant for this package.
 */
package com.eldevik.library.sdk;

public final class Manifest {
  public static final class permission {
    public static final String bike="getui.permission.GetuiService.com.eldevik.bike";
  }
}
