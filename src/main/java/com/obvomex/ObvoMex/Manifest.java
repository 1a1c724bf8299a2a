/*
 * Exposes the app-specific C2D_MESSAGE permission name as a compile-time constant.
 */
package com.obvomex.ObvoMex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.obvomex.ObvoMex.Nflpa.permission.C2D_MESSAGE";
  }
}
