/*
 * Callback fired when an item is tapped, with the tapped view and its position.
 */
package com.midero.uplus.widget;

import android.view.View;

public interface BaseItemSelectedListener {
	public void onItemSelected(View view, int position);
}
