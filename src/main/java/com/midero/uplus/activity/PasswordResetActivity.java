/*
 * Declares an activity with no members of its own, so it behaves as a plain Activity.
 */
package com.midero.uplus.activity;

import android.app.Activity;

public class PasswordResetActivity extends Activity
{
}
