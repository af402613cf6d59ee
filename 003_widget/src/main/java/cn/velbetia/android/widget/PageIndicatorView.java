/*
 * Row of dot images, one for each page of this package's ViewPager. setOnViewPagerListener stores
 * the pager, builds the dots, registers a data-change callback that rebuilds them, and adds a
 * page-change listener. Dot 0 starts with the green drawable and the rest with black; on each page
 * selection the selected dot's image is set to green and every other dot's to black.
 */
package cn.velbetia.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velbetia.android.util.ScaleUtil;

public class PageIndicatorView extends LinearLayout{
    private Context context;
    private ImageView[] indicators;
    private ViewPager viewPager;
    public PageIndicatorView(Context context){
        super(context);
        this.context = context;
    }

    public PageIndicatorView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    private void buildIndicators(){
        removeAllViews();
        // The size follows the pager's page count at build time; onPageSelected indexes this array
        // by page position, so a rebuild after each data change keeps the two aligned.
        indicators = new ImageView[viewPager.getCount()];
        for(int i = 0; i < viewPager.getCount(); i++){
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The same margin goes on each side, so neighbouring dots are separated by twice the
            // dip2px(2.5f) value.
            lp.setMargins((int) new ScaleUtil().dip2px(context, 2.5f), 0, (int) new ScaleUtil().dip2px(context, 2.5f), 0);
            imageView.setLayoutParams(lp);
            indicators[i] = imageView;
            // Dot 0 starts green after every build, whatever page is current.
            if(i==0){
                imageView.setBackgroundResource(R.drawable.shape_green);
            }else {
                imageView.setBackgroundResource(R.drawable.shape_black);
            }
            addView(imageView);
        }
    }


    public void setOnViewPagerListener(final ViewPager viewPager){
        this.viewPager = viewPager;
        buildIndicators();
        // The pager holds only one such callback, so binding it replaces any earlier one.
        viewPager.setNotifyDataSetChanged(new ViewPager.OnNotifyDataSetChanged() {
            @Override
            public void notifyDataSetChanged() {
                refreshIndicators();
            }
        });
        // The listener is added, not replaced, so binding the same pager twice adds two
        // page-change listeners.
        viewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for(int i = 0;i<indicators.length;i++){
                    indicators[position].setImageResource(R.drawable.shape_green);
                    if(position!=i)
                        indicators[i].setImageResource(R.drawable.shape_black);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * A data change rebuilds every dot rather than editing the existing ones.
     */
    private void refreshIndicators(){
        buildIndicators();
    }
}
