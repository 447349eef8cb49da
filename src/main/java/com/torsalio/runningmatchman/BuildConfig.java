package com.torsalio.runningmatchman;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
