/*
 * Binds a list of annotated data objects to adapter rows. Each item's class-level View annotation
 * names the layout to inflate, and each annotated field names a child view id plus how its value
 * reaches that view: as text, as a background resource, or through a method named in the
 * annotation. Click, long-click and double-click listeners are kept in maps keyed by child view id
 * and attached each time a row is bound, so a listener registered later only reaches rows bound
 * after that. An optional foot view is added as one extra row after the data.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JGSimpleAdapter<T> extends BaseAdapter {

    /**
     * Replaced in the constructor by the caller's list reference, so the caller's later edits show
     * up once the adapter is notified.
     */
    private List<T> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Keyed by the child view id from a field annotation; a second registration for the same id
     * replaces the first.
     */
    private Map<Integer,OnLongClickListener> longClickListeners = new HashMap<>();
    private Map<Integer,OnClickListener> clickListeners = new HashMap<>();
    private Map<Integer,OnDoubleClickListener> doubleClickListeners = new HashMap<>();
    private View footView;

    /**
     * Keeps the given list itself rather than a copy; the raw List type is accepted as it stands.
     */
    JGSimpleAdapter(Context context, List adapterDataList) {
        this.dataList = adapterDataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Example: 5 items and a foot view give 6 rows, with the foot view at position 5.
        return dataList.size() + (footView == null?0:1);
    }

    @Override
    public T getItem(int position) {
        // The foot row has no item.
        return position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void setFootView(View view) {
        this.footView = view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only position dataList.size() can be the foot row, since getCount adds at most one.
        if(footView != null && position == dataList.size()) {
            return footView;
        }
        T item = dataList.get(position);

        // Null when the item's class has no View annotation; then nothing is inflated here and
        // only a passed-in convertView can be bound.
        cn.velbetia.android.widget.annotation.View viewAnnotation = item.getClass().getAnnotation(cn.velbetia.android.widget.annotation.View.class);

        //convertView 缓存为空||当前ListView复用的convertView id 与当前数据的定义的layout id不同 那么重新inflate
        if(convertView==null || (viewAnnotation!=null && convertView.getId() != viewAnnotation.layout())){
            // With no annotation, or a layout id of 0 or less, convertView keeps the value passed
            // in; if that was null the binding loop is skipped and null is returned.
            if(viewAnnotation!=null){
                int layoutId = viewAnnotation.layout();
                if(layoutId>0){
                    convertView = inflater.inflate(viewAnnotation.layout(),null);
                    // Tagging the row with its layout id is what lets the reuse check above accept
                    // a recycled row of the same layout instead of inflating again.
                    convertView.setId(viewAnnotation.layout());
                }
            }
        }

        // Captured by the listeners below and handed to them as the parent argument, so callbacks
        // get the whole row, not just the tapped child.
        final View viewGroup = convertView;
        //避免基类没有View Annotation抛异常
        if(convertView!=null) {
            // getDeclaredFields covers only the item's own class, so annotated fields inherited
            // from a superclass are not bound.
            for(Field field:item.getClass().getDeclaredFields()){
                cn.velbetia.android.widget.annotation.View fieldAnnotation = field.getAnnotation(cn.velbetia.android.widget.annotation.View.class);

                if(fieldAnnotation!=null){
                    // ViewType.NULL selects the generic path below, which calls the annotation's
                    // named method on the view.
                    if(fieldAnnotation.viewType() != ViewType.NULL) {
                        switch (fieldAnnotation.viewType()){
                            case TEXTVIEW:
                                // The text path binds only when the annotation gives an id greater
                                // than 0; the field's value, read through ReflectClass by field
                                // name, must be a CharSequence.
                                if(fieldAnnotation.id()>0) {
                                    final TextView textView = (TextView) convertView.findViewById(fieldAnnotation.id());
                                    textView.setText((CharSequence) ReflectClass.invokeGet(item,field.getName()));
                                    final OnClickListener onClickListener = clickListeners.get(fieldAnnotation.id());
                                    final OnDoubleClickListener onDoubleClickListener = doubleClickListeners.get(fieldAnnotation.id());
                                    if(onClickListener!=null || onDoubleClickListener!=null){
                                        textView.setOnClickListener(clickHandler(viewGroup,item,onClickListener,onDoubleClickListener));
                                    }
                                    final OnLongClickListener onLongClickListener = longClickListeners.get(fieldAnnotation.id());
                                    if(onLongClickListener!=null){
                                        textView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
                                            @Override
                                            public boolean onLongClick(android.view.View view) {
                                                return onLongClickListener.onLongClick(viewGroup,textView,item);
                                            }
                                        });
                                    }
                                }
                                break;
                            case IMAGEVIEW:
                                // The value read from the field is cast to Integer and used as a
                                // background resource id.
                                ImageView imageView = (ImageView) convertView.findViewById(fieldAnnotation.id());
                                imageView.setBackgroundResource((Integer) ReflectClass.invokeGet(item, field.getName()));
                                final OnClickListener onClickListener = clickListeners.get(fieldAnnotation.id());
                                final OnDoubleClickListener onDoubleClickListener = doubleClickListeners.get(fieldAnnotation.id());
                                if(onClickListener!=null || onDoubleClickListener!=null){
                                    imageView.setOnClickListener(clickHandler(viewGroup,item,onClickListener,onDoubleClickListener));
                                }
                                final OnLongClickListener onLongClickListener = longClickListeners.get(fieldAnnotation.id());
                                if(onLongClickListener!=null){
                                    imageView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(android.view.View view) {
                                            return onLongClickListener.onLongClick(viewGroup,view,item);
                                        }
                                    });
                                }
                                break;
                        }
                    }else{
                        // Generic path: the method named in the annotation is called on the child
                        // view with the field's value as its one argument.
                        android.view.View v = convertView.findViewById(fieldAnnotation.id());
                        Object o = ReflectClass.invokeGet(item,field.getName());
                        if(o.getClass().isAssignableFrom(Integer.class)){
                            ReflectClass.invokMethod(v,fieldAnnotation.method(),new Object[]{((Integer)o).intValue()});
                        }else {

                            ReflectClass.invokMethod(v, fieldAnnotation.method(), new Object[]{o});
                        }
                        // Listener lookup is the same as in the typed branches, keyed by the
                        // annotation's view id.
                        final OnClickListener onClickListener = clickListeners.get(fieldAnnotation.id());
                        final OnDoubleClickListener onDoubleClickListener = doubleClickListeners.get(fieldAnnotation.id());
                        if(onClickListener!=null || onDoubleClickListener!=null){
                            v.setOnClickListener(clickHandler(viewGroup,item,onClickListener,onDoubleClickListener));
                        }
                        final OnLongClickListener onLongClickListener = longClickListeners.get(fieldAnnotation.id());
                        if(onLongClickListener!=null){
                            v.setOnLongClickListener(new android.view.View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(android.view.View view) {
                                    return onLongClickListener.onLongClick(viewGroup,view,item);
                                }
                            });
                        }
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * The one OnClickListener of a bound view: every click goes to the click listener, and a click
     * within the double-tap timeout of the one before goes to the double-click listener as well.
     */
    private android.view.View.OnClickListener clickHandler(final android.view.View parent, final T item, final OnClickListener onClickListener, final OnDoubleClickListener onDoubleClickListener){
        return new android.view.View.OnClickListener() {
            // State lives in each handler, and getView makes a new handler each time it binds a
            // view, so rebinding a recycled row forgets any pending first click.
            private long lastClickTime = 0;

            @Override
            public void onClick(android.view.View view) {
                if(onClickListener!=null){
                    onClickListener.onClick(parent,view,item);
                }
                long now = SystemClock.uptimeMillis();
                // Example with a 300 ms timeout: clicks at 1000 and 1200 ms fire the click
                // listener twice and the double-click once, and lastClickTime goes back to 0, so a
                // third click at 1350 ms starts a new pair. The lastClickTime > 0 check means no
                // first click is pending.
                if(onDoubleClickListener!=null && lastClickTime>0 && now-lastClickTime<=ViewConfiguration.getDoubleTapTimeout()){
                    lastClickTime = 0;
                    onDoubleClickListener.onDoubleClick(parent,view,item);
                }else{
                    lastClickTime = now;
                }
            }
        };
    }

    /**
     * Affects only rows bound after this call; the listener's return value is ignored by
     * clickHandler.
     */
    public void setOnClickListener(int viewId,OnClickListener onClickListener){
        clickListeners.put(viewId,onClickListener);
    }

    public void setOnLongClickListener(int viewId, OnLongClickListener onLongClickListener){
        longClickListeners.put(viewId,onLongClickListener);
    }

    public void setOnDoubleClickListener(int viewId, OnDoubleClickListener onDoubleClickListener){
        doubleClickListeners.put(viewId,onDoubleClickListener);
    }

    public interface OnClickListener<T>{
        boolean onClick(android.view.View parent, android.view.View view, T item);
    }

    /**
     * The returned value goes back to Android as the long-click handler's result, so true marks
     * the long press as consumed.
     */
    public interface OnLongClickListener<T>{
        boolean onLongClick(android.view.View parent, android.view.View view, T item);
    }

    public interface OnDoubleClickListener<T>{
        boolean onDoubleClick(android.view.View parent, android.view.View view, T item);
    }

}
