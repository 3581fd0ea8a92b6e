/*
 * Callback that reports an action code together with a map of named parameters.
 */
package com.midero.uplus.fragment;

import java.util.Map;

public interface GeneralActionCallback {
  void onAction(String actionCode, Map<String, Object> params);
}
