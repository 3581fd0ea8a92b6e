/*
 * Lets an item report and change whether it is currently selected.
 */
package com.midero.uplus.fragment;

public interface ISelected {
  boolean isCurSelected();

  void setCurSelected(boolean isSelected);
}
