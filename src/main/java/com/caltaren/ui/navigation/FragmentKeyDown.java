/*
 * Lets an activity hand its key presses to a fragment first.
 */
package com.caltaren.ui.navigation;

import android.view.KeyEvent;

public interface FragmentKeyDown {

    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
