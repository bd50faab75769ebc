package com.elreza.appfactory.yuchengdiouwowo;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
