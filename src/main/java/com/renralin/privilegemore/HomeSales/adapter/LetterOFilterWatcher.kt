/*
 * Strips every uppercase letter O from an edited text after each change; lowercase o is kept.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher

class LetterOFilterWatcher : TextWatcher{

    /**
     * For example, "AOBO" becomes "AB". Replacing the text fires this method again, but the new
     * text has no O, so the calls stop after one round.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s.toString().contains("O")){
            val ssb = SpannableStringBuilder(s.toString().replace("O",""))
            s!!.replace(0, s.length, ssb)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

}
