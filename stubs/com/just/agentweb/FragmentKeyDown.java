/* Stand-in for AgentWeb's key hook for fragments. See AgentWeb. */
package com.just.agentweb;

import android.view.KeyEvent;

public interface FragmentKeyDown {
    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
