/*
 * GridView that builds a JGSimpleAdapter over a caller's list and forwards foot view, listener
 * registration and data-change calls to it. setViewList must come first: the adapter starts null
 * and every forwarding method uses it. notifyDataSetChanged refreshes the adapter and then tells
 * one optional listener.
 */
package cn.velbetia.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class JGSimpleGridView<T> extends GridView{

    private List<T> dataList = new ArrayList<T>();
    private JGSimpleAdapter<T> adapter = null;
    /**
     * Kept because the adapter is only built later, in setViewList.
     */
    private Context context;

    public JGSimpleGridView(Context context) {
        super(context);
        this.context = context;
    }

    public JGSimpleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public JGSimpleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Only valid after setViewList; it does not notify the adapter itself, so the extra row shows
     * up on the next data change or layout.
     */
    public void setFootView(View view){
        adapter.setFootView(view);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public JGSimpleGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public void setViewList(List<T> viewBeanList){
        dataList = viewBeanList;
        // Each call builds a new adapter, so a foot view and listeners given to the previous
        // adapter are dropped; set them again after this.
        adapter = new JGSimpleAdapter<T>(context,viewBeanList);
        setAdapter(adapter);
    }

    public void setOnClickListener(int viewId,JGSimpleAdapter.OnClickListener onClickListener){
        adapter.setOnClickListener(viewId,onClickListener);
    }

    public void setOnLongClickListener(int viewId, JGSimpleAdapter.OnLongClickListener onLongClickListener){
        adapter.setOnLongClickListener(viewId,onLongClickListener);
    }

    public void setOnDoubleClickListener(int viewId,JGSimpleAdapter.OnDoubleClickListener onDoubleClickListener){
        adapter.setOnDoubleClickListener(viewId,onDoubleClickListener);
    }

    /**
     * The adapter is refreshed before the optional listener runs, so the listener sees the updated
     * row count.
     */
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
}
