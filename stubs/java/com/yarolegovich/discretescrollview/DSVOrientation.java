// Stand-in for discrete-scrollview: not served here; a RecyclerView that snaps one item to its centre and reports the centred item.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL, VERTICAL
}
