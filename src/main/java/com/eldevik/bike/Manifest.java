/*
 * Holds the app's custom permission name as a string constant.
 */
package com.eldevik.bike;

public final class Manifest {
  public static final class permission {
    public static final String bike="getui.permission.GetuiService.com.eldevik.bike";
  }
}
