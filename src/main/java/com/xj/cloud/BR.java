package com.xj.cloud;

/**
 * Ids of the bindable variables of the com.xj.cloud layouts (BR.vm is the view model of
 * cloud_game_activity).
 */
public class BR {
  public static final int _all = 0;

  public static final int vm = 1;
}
