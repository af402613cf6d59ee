/*
 * Empty abstract PagerAdapter base; subclasses supply every required pager method.
 */
package cn.velbetia.android.fragment;

import android.support.v4.view.PagerAdapter;

public abstract class FragmentAdapter extends PagerAdapter {
}
