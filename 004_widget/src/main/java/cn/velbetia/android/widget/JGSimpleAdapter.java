/*
 * Shows a list of items in views described by annotations. getView inflates the layout named by
 * the item class's View annotation when no recycled view is given. It then walks the item's
 * annotated fields, reads each value through ReflectClass.invokeGet and puts it into the child
 * view with the annotation's id, either as text, as a background resource or through a named
 * setter. Click, long-click and double-click listeners are kept in maps keyed by view id and
 * attached during that binding, so a listener reaches a view only when the view is next bound.
 */
package cn.velbetia.android.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velbetia.android.widget.annotation.ViewType;
import cn.velbetia.java.lang.reflect.ReflectClass;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class JGSimpleAdapter<T> extends BaseAdapter {
	private LayoutInflater inflater;
	private List<T> items = new ArrayList<>();
	private Map<Integer, OnLongClickListener> longClickListeners = new HashMap<>();
	private Map<Integer, OnClickListener> clickListeners = new HashMap<>();
	private Map<Integer, OnDoubleClickListener> doubleClickListeners = new HashMap<>();
	
	/**
	 * Keeps the caller's list reference itself, so later edits to that list show up once the
	 * adapter is notified.
	 */
	JGSimpleAdapter(Context context, List adapterDataList) {
		this.items = adapterDataList;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public T getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = items.get(position);
		// A recycled view keeps its layout and is only rebound below; a layout id of zero or less
		// skips inflation, and a null view is then returned.
		if (convertView == null) {
			cn.velbetia.android.widget.annotation.View viewAnnotation = item
				.getClass()
				.getAnnotation(cn.velbetia.android.widget.annotation.View.class);
			if (viewAnnotation != null) {
				int layoutId = viewAnnotation.layout();
				if (layoutId > 0) {
					// Inflated without a parent, so the new view is not attached here.
					convertView = inflater.inflate(layoutId, null);
				}
			}
		}
		if (convertView != null) {
			// getDeclaredFields covers only fields declared on the item's own class, not inherited
			// ones.
			for (Field field : item.getClass().getDeclaredFields()) {
				cn.velbetia.android.widget.annotation.View viewAnnotation = field.getAnnotation(cn.velbetia.android.widget.annotation.View.class);
				if (viewAnnotation != null) {
					// 判断是否使用方法赋值
					if (!viewAnnotation.viewType().equals(ViewType.NULL)) {
						switch (viewAnnotation.viewType()) {
							case TEXTVIEW:
								// Only the text case checks that the id is positive before looking
								// the view up.
								if (viewAnnotation.id() > 0) {
									TextView textView = (TextView) convertView.findViewById(viewAnnotation.id());
									textView.setText((CharSequence)ReflectClass.invokeGet(item, field.getName()));
									// Listeners for this id are attached to the view and get it
									// with the item when it is clicked.
									attachListeners(textView, item, viewAnnotation.id());
								}
								break;
							case IMAGEVIEW:
								ImageView imageView = (ImageView) convertView.findViewById(viewAnnotation.id());
								// The field's value must be an Integer resource id, which is
								// unboxed to set the background.
								imageView.setBackgroundResource((Integer)ReflectClass.invokeGet(item, field.getName()));
								attachListeners(imageView, item, viewAnnotation.id());
								break;
						}
					} else {
						// The setter is found by the annotation's method name and must take
						// exactly the field's declared type, for example a CharSequence field with
						// setText.
						View v = convertView.findViewById(viewAnnotation.id());
						try {
							Method m = v.getClass().getMethod(viewAnnotation.method(), field.getType());
							m.invoke(v, ReflectClass.invokeGet(item, field.getName()));
							attachListeners(v, item, viewAnnotation.id());
						} catch (NoSuchMethodException e) {
							// A reflection failure is printed and that field is left unbound,
							// while the remaining fields are still processed.
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Attaches the listeners registered for viewId to the bound view, for its item.
	 */
	private void attachListeners(View boundView, final T item, int viewId) {
		// Click and double click share one handler, so both use the same record of the last click
		// time.
		if(null != clickListeners.get(viewId) || null != doubleClickListeners.get(viewId)){
			boundView.setOnClickListener(clickHandler(item, clickListeners.get(viewId), doubleClickListeners.get(viewId)));
		}
		if(null != longClickListeners.get(viewId)){
			final OnLongClickListener<T> longClickListener = longClickListeners.get(viewId);
			// Wraps the platform callback so the registered listener also gets the item bound to
			// this view.
			boundView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return longClickListener.onLongClick(view, item);
				}
			});
		}
	}
	
	/**
	 * The one OnClickListener of a bound view: every click goes to the click listener, and a click
	 * within the double-tap timeout of the one before goes to the double-click listener as well.
	 */
	private View.OnClickListener clickHandler(final T item, final OnClickListener<T> onClickListener, final OnDoubleClickListener<T> onDoubleClickListener) {
		return new View.OnClickListener() {
			private long lastClickTime = 0;
			
			@Override
			public void onClick(View view) {
				if (onClickListener != null) {
					onClickListener.onClick(view, item);
				}
				long now = SystemClock.uptimeMillis();
				// For example, a click at 1000 ms stores 1000; a second click at 1200 ms that is
				// within the timeout fires the double click and resets the time to 0, so a third
				// click starts a new pair. The check for a time above 0 stops the first click from
				// counting.
				if (onDoubleClickListener != null && lastClickTime > 0 && now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
					lastClickTime = 0;
					onDoubleClickListener.onDoubleClick(view, item);
				} else {
					lastClickTime = now;
				}
			}
		};
	}
	
	/**
	 * One listener per view id; a later call for the same id replaces the earlier one.
	 */
	public void setOnClickListener(int viewId, OnClickListener onClickListener) {
		clickListeners.put(viewId, onClickListener);
	}
	
	public void setOnLongClickListener(int viewId, OnLongClickListener onLongClickListener) {
		longClickListeners.put(viewId, onLongClickListener);
	}
	
	
	public void setOnDoubleClickListener(int viewId, OnDoubleClickListener onDoubleClickListener) {
		doubleClickListeners.put(viewId, onDoubleClickListener);
	}
	
	public interface OnClickListener<T>{
		boolean onClick(View clickedView, T item);
	}
	
	public interface OnLongClickListener<T> {
		boolean onLongClick(View clickedView, T item);
	}
	
	public interface OnDoubleClickListener<T> {
		boolean onDoubleClick(View clickedView, T item);
	}
	
}
