// Stand-in for nineoldandroids' ViewPropertyAnimator entry under the obfuscated name the code
// calls (b.a_2): hands on to the platform's View.animate().
package com.nineoldandroids.b;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Gives a view's property animator.
 */
public final class a_2 {

    private a_2() {
    }

    /** The view's property animator (animate). */
    public static ViewPropertyAnimator a(View view) {
        return view.animate();
    }
}
