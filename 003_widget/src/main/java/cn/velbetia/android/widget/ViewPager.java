/*
 * ViewPager whose pages are a caller-supplied list of views. Its inner adapter adds and removes
 * those views in the container directly and uses each view as its own page key.
 * notifyDataSetChanged refreshes the adapter and then calls one optional listener, which
 * PageIndicatorView uses to rebuild its dots.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager(Context context) {
        super(context);
    }

    private List<? extends View> viewList = new ArrayList<>();
    private ViewListAdapter adapter = new ViewListAdapter();

    /**
     * The list is kept by reference; the same adapter instance is set each time, and the notify
     * below lets the listener see the new count.
     */
    public void setViewList(List<? extends View> viewList){
        this.viewList = viewList;
        setAdapter(adapter);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
        if(notifyListener!=null)
            notifyListener.notifyDataSetChanged();
    }

    protected interface OnNotifyDataSetChanged{
        public void notifyDataSetChanged();
    }

    private OnNotifyDataSetChanged notifyListener;

    public void setNotifyDataSetChanged(OnNotifyDataSetChanged notifyDataSetChanged){
        this.notifyListener = notifyDataSetChanged;
    }

    private class  ViewListAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the views themselves, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so a listed view that is already attached elsewhere
            // makes addView throw IllegalStateException.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's own view, which the current list may no longer hold.
            container.removeView((View) object);
        }

    }

    /**
     * Reads the current list size; PageIndicatorView uses it to size its dots.
     */
    public int getCount(){
        return viewList.size();
    }
}
