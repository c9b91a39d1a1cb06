// Stand-in for the akexorcist localization library: not served here; stores the language in SharedPreferences and applies it to the activity.
package com.akexorcist.localizationactivity;

public interface OnLocaleChangedListener {
    void onBeforeLocaleChanged();

    void onAfterLocaleChanged();
}
