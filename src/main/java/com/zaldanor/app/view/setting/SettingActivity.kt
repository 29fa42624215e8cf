/*
 * Hosts the settings screen. start() launches it from any non-null context, the content comes
 * entirely from activity_setting, and doCreateView adds nothing.
 */
package com.zaldanor.app.view.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.databinding.ActivitySettingBinding

class SettingActivity :BaseActivity<ActivitySettingBinding>(){
    companion object {
        fun start(ctx: Context?) {
            ctx ?: return
            val intent = Intent(ctx, SettingActivity::class.java)
            // With CLEAR_TOP, an instance already in the task is brought forward and the
            // activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ctx.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_setting
    }

    override fun doCreateView(savedInstanceState: Bundle?) {}
}
