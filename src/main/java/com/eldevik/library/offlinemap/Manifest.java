package com.eldevik.library.offlinemap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Both literals join at compile time into one permission name constant.
     */
    public static final String bike="getui."
      +"permission.GetuiService.com.eldevik.bike";
  }
}
