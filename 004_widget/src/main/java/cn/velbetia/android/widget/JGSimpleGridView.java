/*
 * Wraps a GridView so that the list passed to setViewList is shown through a new JGSimpleAdapter,
 * with listener registration and change notices passed on to that adapter. setViewList must come
 * before the listener setters or notifyDataSetChanged, since the adapter starts as null. Each call
 * to setViewList builds a fresh adapter, so listeners registered on the previous adapter do not
 * carry over.
 */
package cn.velbetia.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class JGSimpleGridView<T> extends GridView {
	
	private JGSimpleAdapter<T> adapter = null;
	private List<T> viewBeanList = new ArrayList<>();
	private Context context;
	private OnNotifyDataSetChanged notifyListener;
	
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
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public JGSimpleGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
	}
	
	/**
	 * The list is held by reference, so callers can edit it and then call notifyDataSetChanged.
	 */
	public void setViewList(List<T> viewBeanList) {
		this.viewBeanList = viewBeanList;
		this.adapter = new JGSimpleAdapter<>(context, this.viewBeanList);
		this.setAdapter(this.adapter);
	}
	
	
	
	public void setOnClickListener(int viewId, JGSimpleAdapter.OnClickListener onClickListener) {
		adapter.setOnClickListener(viewId, onClickListener);
	}
	
	public void setOnLongClickListener(int viewId, JGSimpleAdapter.OnLongClickListener onLongClickListener) {
		adapter.setOnLongClickListener(viewId, onLongClickListener);
	}
	
	public void setOnDoubleClickListener(int viewId, JGSimpleAdapter.OnDoubleClickListener onDoubleClickListener) {
		adapter.setOnDoubleClickListener(viewId, onDoubleClickListener);
	}
	
	/**
	 * Refreshes the adapter first, then tells the optional listener that the data changed.
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		if(notifyListener != null){
			notifyListener.notifyDataSetChanged();
		}
	}
	
	/**
	 * Hook called after each refresh done through this view.
	 */
	protected interface  OnNotifyDataSetChanged{
		void notifyDataSetChanged();
	}
	
	public void setNotifyDataSetChanged(OnNotifyDataSetChanged notifyDataSetChanged){
		notifyListener = notifyDataSetChanged;
	}
}
