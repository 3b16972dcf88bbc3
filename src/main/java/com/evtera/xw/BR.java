/*
 * Declares one public int constant, _all, equal to zero; nothing else.
 */
package com.evtera.xw;

public class BR {
  public static final int _all = 0;
}
