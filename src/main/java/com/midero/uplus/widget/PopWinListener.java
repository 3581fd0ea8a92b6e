/*
 * Callbacks for a popup list: two selection forms, item deletion, dismissal and an add action.
 */
package com.midero.uplus.widget;

public interface PopWinListener {
	public void onItemSelected(Object o1,Object o2,Object o3);
	public void onItemSelected(Object obj,int position);
	public void onItemDelete(Object obj,int position);//删除被回调
	public void onDismiss();
	public void onAddClick();
}
