package com.prirorix.xhs;

/**
 * A convenient access to generated constants from outside the
 * com.prirorix.xhs package
 */
public class BR {
  public static final int _all = 0;
}
