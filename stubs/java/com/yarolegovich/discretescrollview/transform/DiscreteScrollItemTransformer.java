// Stand-in for discrete-scrollview: not served here; a RecyclerView that snaps one item to its centre and reports the centred item.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: 0 for the centred item, -1 / 1 for an item one place before / after it (clamped). */
    void transformItem(View item, float position);
}
