// Stand-in for discrete-scrollview: not served here; a RecyclerView that snaps one item to its centre and reports the centred item.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/** Scales items from 1 at the centre down to the minimum scale one place away. */
public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private float minScale = 0.8f;

    @Override
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - minScale) * Math.abs(position);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
