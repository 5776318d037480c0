/*
 * Serializable, cloneable option type whose start, stop and enabled-query methods each throw a
 * NullPointerException instead of returning.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;

public class QHSRClientOption implements Serializable, Cloneable {

  private static final long serialVersionUID = -8423862338752236060L;

  public boolean stopSrCheck() {
    throw null;
  }

  public boolean startSrCheck() {
    throw null;
  }

  public boolean isSrEnabled() {
    throw null;
  }
}
