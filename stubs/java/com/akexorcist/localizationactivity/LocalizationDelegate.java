// Stand-in for the akexorcist localization library: not served here; stores the language in SharedPreferences and applies it to the activity.
package com.akexorcist.localizationactivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizationDelegate {
    /** SharedPreferences file and key holding the chosen language code. */
    public static final String PREFS = "localization", KEY_LANGUAGE = "language";
    private static String defaultLanguage = Locale.getDefault().getLanguage();

    private final Activity activity;
    private final List<OnLocaleChangedListener> listeners = new ArrayList<>();
    private String appliedLanguage;

    public LocalizationDelegate(Activity activity) {
        this.activity = activity;
    }

    public void addOnLocaleChangedListener(OnLocaleChangedListener listener) {
        listeners.add(listener);
    }

    /** Applies the stored language before the activity inflates anything. */
    public void onCreate(Bundle savedInstanceState) {
        appliedLanguage = getLanguage();
        apply(appliedLanguage);
    }

    /** Recreates when the language was changed elsewhere since this activity applied it. */
    public void onResume() {
        if (appliedLanguage != null && !appliedLanguage.equals(getLanguage())) activity.recreate();
    }

    public String getLanguage() {
        return prefs().getString(KEY_LANGUAGE, defaultLanguage);
    }

    public Locale getLocale() {
        return new Locale(getLanguage());
    }

    public void setLanguage(String language) {
        if (language.equals(getLanguage()) && language.equals(appliedLanguage)) return;
        for (OnLocaleChangedListener l : listeners) l.onBeforeLocaleChanged();
        prefs().edit().putString(KEY_LANGUAGE, language).apply();
        appliedLanguage = language;
        apply(language);
        activity.recreate();
        for (OnLocaleChangedListener l : listeners) l.onAfterLocaleChanged();
    }

    public void setLanguage(Locale locale) {
        setLanguage(locale.getLanguage());
    }

    public void setDefaultLanguage(String language) {
        defaultLanguage = language;
    }

    public void setDefaultLanguage(Locale locale) {
        setDefaultLanguage(locale.getLanguage());
    }

    private SharedPreferences prefs() {
        return activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private void apply(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
