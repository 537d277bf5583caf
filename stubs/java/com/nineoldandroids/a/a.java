// Stand-in for nineoldandroids' Animator under the obfuscated name the code calls (a.a), with its
// listener a.a.a_2: the base of j, which hands the animating on to android.animation.
package com.nineoldandroids.a;

import java.util.ArrayList;

/**
 * An animation that can be started, cancelled and asked whether it runs, and that tells its
 * listeners when it starts, ends and is cancelled.
 */
public abstract class a {

    /** The listeners, in the order they were added. */
    final ArrayList<a_2> listeners = new ArrayList<a_2>();

    /** Starts the animation. */
    public abstract void a();

    /** Cancels the animation: the listeners hear that it was cancelled and then that it ended. */
    public abstract void b();

    /** Whether the animation runs now. */
    public abstract boolean c();

    /** Adds a listener. */
    public void a(a_2 listener) {
        listeners.add(listener);
    }

    /** Hears an animation start (a(animator)), end (b(animator)) and be cancelled (a()). */
    public interface a_2 {
        void a();

        void a(a animator);

        void b(a animator);
    }
}
