/*
 * Image view that always measures as a square, using the smaller of the width and height its
 * superclass measured.
 */
package com.renralin.toyotabooking.CameraDetector;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The superclass measures first, and then the larger side is cut down to the smaller one, so
     * 300 by 200 becomes 200 by 200.
     */
    @Override
    protected void  onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int nw = getMeasuredWidth();
        int nh = getMeasuredHeight();
        if(nw > nh) nw = nh;
        else nh = nw;
        setMeasuredDimension(nw, nh);
    }
}
