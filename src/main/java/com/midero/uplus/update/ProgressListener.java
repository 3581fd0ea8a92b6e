/*
 * Callback that receives download or update progress as an integer percent.
 */
package com.midero.uplus.update;

public interface ProgressListener {
	void onProgress(int percent);
}
