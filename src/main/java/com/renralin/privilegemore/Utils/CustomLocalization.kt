/*
 * Base activity that hands language and locale handling to a LocalizationDelegate. It exposes the
 * delegate's getters and setters to subclasses and forwards onCreate and onResume to it. It
 * registers itself as the delegate's locale-change listener, with empty before and after hooks.
 */
package com.renralin.privilegemore.Utils

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.akexorcist.localizationactivity.LocalizationDelegate
import com.akexorcist.localizationactivity.OnLocaleChangedListener

import java.util.Locale


open class CustomLocalization : AppCompatActivity(), OnLocaleChangedListener {

    private val localizationDelegate = LocalizationDelegate(this)


    fun getLanguage(): String {
        return localizationDelegate.language
    }

    fun setLanguage(language: String) {
        localizationDelegate.language = language
    }

    fun getLocale(): Locale {
        return localizationDelegate.locale
    }

    /**
     * The listener is added and the delegate's onCreate runs before super.onCreate, so the
     * delegate acts before the activity's own creation proceeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        localizationDelegate.addOnLocaleChangedListener(this)
        localizationDelegate.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    /**
     * These hooks are empty, and because they are overrides, subclasses can override them again.
     */
    override fun onAfterLocaleChanged() {

    }

    override fun onBeforeLocaleChanged() {

    }

    /**
     * The delegate's onResume runs after super.onResume on every resume.
     */
    protected override fun onResume() {
        super.onResume()
        localizationDelegate.onResume()
    }

    fun setLanguage(locale: Locale) {
        localizationDelegate.setLanguage(locale)
    }

    fun setDefaultLanguage(language: String) {
        localizationDelegate.setDefaultLanguage(language)
    }

    fun setDefaultLanguage(locale: Locale) {
        localizationDelegate.setDefaultLanguage(locale)
    }

}
