/*
 * Shows a completion screen that can only be left through its submit button, because back presses
 * are ignored. Pressing the button wipes every entry in the transaction preferences and then opens
 * HomeActivity with isMenu set to 4 in its bundle.
 */
package com.renralin.privilegemore.MenuDetail

import android.os.Bundle
import android.widget.Button
import com.renralin.privilegemore.BaseActivity.openActivityClearWithBundle
import com.renralin.privilegemore.BaseActivity.sharePreTransact
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeCustomer.HomeActivity
import com.renralin.privilegemore.R

class HistorySuccessActivity : BaseCustomer() {
    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_success)

        findViewById<Button>(R.id.btnSubmit).run {
            setOnClickListener {

                // commit() writes synchronously, so the cleared preferences are already saved when
                // HomeActivity starts.
                sharePreTransact.edit().clear().commit()
                val _intent = Bundle()
                _intent.putInt("isMenu", 4)

                openActivityClearWithBundle(this@HistorySuccessActivity, HomeActivity::class.java, _intent)
            }
        }

    }
}
