/*
 * Declares one custom permission name string under the constant bike.
 */
package com.eldevik.library.umeng;

public final class Manifest {
  public static final class permission {
    public static final String bike="getui.permission.GetuiService.com.eldevik.bike";
  }
}
