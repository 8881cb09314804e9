/*
 * Data binding id table holding a single entry, _all, set to 0.
 */
package com.evnonex.selfie_camera;

public class BR {
  public static final int _all = 0;
}
