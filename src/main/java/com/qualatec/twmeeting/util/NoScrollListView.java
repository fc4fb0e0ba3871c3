/*
 * ListView that, when nested in a ScrollView, shows all its rows at full height instead of
 * scrolling inside a clipped area; only onMeasure differs from ListView.
 */
package com.qualatec.twmeeting.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 此自定义ListView是为了让ScrollView中嵌套ListView时ListView显示数据时在一页之内
 * 因此scrollView中的子控件中有ListView，最好改为此自定义ListView
 *
 */
public class NoScrollListView extends ListView {
    public NoScrollListView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // Replacing the parent's height spec with AT_MOST and a huge size makes ListView measure
        // every row and report their summed height; shifting by two keeps the number within the
        // size bits a MeasureSpec can hold.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
