/*
 * Declares a single-method callback that receives an AnimatedView as its result.
 */
package com.ralveria.core.common;

import com.ralveria.baseUi.AnimatedView;

public class Callbacks {
    public interface Callback {
        void onResult(AnimatedView view);
    }
}
