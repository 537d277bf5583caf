/*
 * Creates a BaseFragment subclass with no behavior of its own; newInstance only attaches the given
 * bundle to a new instance.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.ui.base.BaseFragment;

public final class EmptyArgsFragment extends BaseFragment {

    /**
     * @param args 参数
     */
    public static EmptyArgsFragment newInstance(Bundle args) {
        EmptyArgsFragment f = new EmptyArgsFragment();
        f.setArguments(args);
        return f;
    }
}
