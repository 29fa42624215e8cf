/*
 * Hosts the detail screens: it loads the detail navigation graph into its nav host and passes the
 * launching intent's extras to the graph's start destination as arguments.
 */
package com.zaldanor.app.view.detail

import android.os.Bundle
import androidx.navigation.findNavController
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.databinding.ActivityDetailBinding

class DetailActivity : BaseActivity<ActivityDetailBinding>() {
    override fun getLayoutResId() = R.layout.activity_detail

    override fun doCreateView(savedInstanceState: Bundle?) {
        findNavController(R.id.detail_nav_host_fragment).setGraph(R.navigation.nav_graph_detail, intent.extras)
    }
}
