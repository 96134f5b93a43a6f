/*
 * A relative layout that forces itself square by using whatever width its parent offers as the
 * height too.
 */
package com.solberix.sixztc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //getDefaultSize(0, widthMeasureSpec);是获取容器宽高的方法，第一个参数是建议的最小，第二个参数是系统的建议值
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        //获得容器的宽
        int childWidthSize = getMeasuredWidth();
        // Example: the parent offers width 600 (AT_MOST) and height 900, so the measured width is
        // 600 and both specs become EXACTLY 600, giving children a 600 by 600 box.
        int newWidth = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        //宽高都固定为测得的宽（正方形）
        super.onMeasure(newWidth, newWidth);
    }
}
