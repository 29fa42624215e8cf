/*
 * Hosts the core navigation graph and owns the activity's CoreViewModel. Callers enter through
 * start, which runs a permission check and opens this activity from its callbacks. Up navigation
 * is handed to the navigation host.
 */
package com.zaldanor.app.view.core

import android.content.Intent
import android.os.Bundle
import androidx.navigation.findNavController
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.databinding.ActivityCoreBinding
import com.zaldanor.app.vm.core.CoreViewModel
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.utils.permission.PermissionUtils
import com.zaldanor.utils.permission.callback.PermissionResultCallback

class CoreActivity : BaseActivity<ActivityCoreBinding>(){

    companion object {
        /**
         * Every callback below, whether granted, not granted or rationale, builds the same intent,
         * so the activity opens whatever the permission outcome.
         */
        fun start(activity: RuntimePermissionActivity){
            PermissionUtils.checkPermission(
                    activity, 65289,
                    object : PermissionResultCallback {
                        override fun onPermissionNotGranted(vararg permissions: String?): Boolean {
                            val intent = Intent(activity, CoreActivity::class.java)
                            // CLEAR_TOP closes activities above an existing CoreActivity in the
                            // task rather than stacking another copy on top of them.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            activity.startActivity(intent)
                            return true
                        }

                        override fun onGetAllPermissions() {
                            val intent = Intent(activity, CoreActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            activity.startActivity(intent)
                        }

                        override fun showPermissionsRationale(vararg permissions: String?): Boolean {
                            val intent = Intent(activity, CoreActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            activity.startActivity(intent)
                            return true
                        }
                    }
            )
        }
    }
    override fun getLayoutResId(): Int
        = R.layout.activity_core

    override fun onSupportNavigateUp(): Boolean {
        // Up goes back within core_nav_host_fragment's graph; false means there was nothing to go
        // back to.
        return findNavController(R.id.core_nav_host_fragment).navigateUp()
    }

    /**
     * Set in doCreateView; as a lateinit, reading it earlier throws.
     */
    lateinit var vm: CoreViewModel

    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getViewModel(CoreViewModel::class.java)
    }

}
