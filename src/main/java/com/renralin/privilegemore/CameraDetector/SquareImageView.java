/*
 * An image view whose measured size is forced square, using the smaller of the width and height
 * measured by the superclass.
 */
package com.renralin.privilegemore.CameraDetector;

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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Taking the smaller side keeps the square within both measured bounds; for example, 300
        // wide by 200 high becomes 200 by 200.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > height) {
            width = height;
        }
        // Set a square layout.
        setMeasuredDimension(width, width);
    }

}
