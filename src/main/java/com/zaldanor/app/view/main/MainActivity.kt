/*
 * Hosts the app's main tabbed screen: a non-swipeable ViewPager of fragments driven by a bottom
 * menu bar, where both are built from the tab list in the app config. On creation it starts the
 * uploader, builds the menu and pages, registers for EventBus events, and may open a
 * version-update dialog or the billing page. currentFragmentIndex is shared by back handling, menu
 * clicks and the identify-item event, and is changed only through switchFragment, so the pager and
 * the menu highlight stay in step.
 */
package com.zaldanor.app.view.main

import android.os.Bundle
import android.text.format.DateUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseActivity
import com.zaldanor.app.common.util.SystemUtil
import com.zaldanor.app.common.util.s3.AwsFileUploader
import com.zaldanor.app.databinding.ActivityMainBinding
import com.zaldanor.app.ext.STATUS_UNKNOWN
import com.zaldanor.app.view.billing.BillingActivity
import com.zaldanor.app.view.core.CoreActivity
import com.zaldanor.app.view.core.NotificationSettingDialog
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.utils.LocaleManager
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.base.widget.CommonMenuBar
import com.zaldanor.data.events.ChangeLanguageEvent
import com.zaldanor.data.events.IdentifyItemEvent
import com.zaldanor.utils.stability.LogUtils
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.enums.TabEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity<ActivityMainBinding>(), CommonMenuBar.OnClickView {

    companion object {
        private const val TAG = "MainActivity"
    }

    /**
     * Built once in initViewPager; the adapter reads pages from this list by index.
     */
    private lateinit var fragmentList: List<Fragment>

    private var currentFragmentIndex = 0

    /**
     * Time of the last back press, used for press-back-twice-to-exit
     */
    private var firstClickBackTs = 0L

    override fun doCreateView(savedInstanceState: Bundle?) {
        // Paired with AwsFileUploader.stop() in onDestroy, so the uploader lives only as long as
        // a MainActivity (the one a language change starts inits before this one stops).
        AwsFileUploader.init()
        selectMenu(0)
        binding.menuBar.setMenuBar(AppViewModel.getInstance().appConfig?.tabList)
        binding.menuBar.setOnClickView(this)
        initViewPager()
        registerEventBus()
        checkUpdate()
        checkToBillingPage()
    }

    /**
     * Restarts the screen with the same intent so that it is rebuilt under the new language.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeLanguageEvent(event: ChangeLanguageEvent) {
        intent.also {
            finish()
            startActivity(it)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun onDestroy() {
        super.onDestroy()
        AwsFileUploader.stop()
    }

    /**
     * Back from any other tab returns to tab 0. On tab 0, two presses within 2000 ms exit: a first
     * press at 10000 with the stored time 0 gives a gap of 10000, so it shows a toast; a second
     * press at 11500 gives a gap of 1500 and exits. The stored time is updated after every press
     * on tab 0.
     */
    override fun onBackPressed() {
        if (currentFragmentIndex == 0) {
            val currentTS = System.currentTimeMillis()
            if (currentTS - firstClickBackTs <= 2000) {
                finish()
                System.exit(0)
            } else {
                ToastUtils.showShort(R.string.text_continue_tap_to_close_app)
            }
            firstClickBackTs = currentTS
        } else {
            switchFragment(0)
        }
    }

    override fun onMenuClick(menu: Int) {
        val eventName = when(menu) {
            0 -> "Home_TabHome"
            1 -> mapLogEvent(1)
            2 -> mapLogEvent(2)
            3 -> "Home_TabMe"
            else -> "Home_TabCapture"
        }
        logEvent(eventName)
        // Menu 4 opens a separate activity and is not a pager page.
        if (menu == 4) {
            CoreActivity.start(this)
        } else {
            switchFragment(menu)
        }
    }

    private fun mapLogEvent(menu: Int): String{
        val mapLog = fun(tab: Int): String {
            return when(tab) {
                TabEnum.Explore.value -> {"Home_TabExplore"}
                TabEnum.Community.value -> {"Home_TabCommunity"}
                TabEnum.Wallpaper.value -> {"Home_TabWallpaper"}
                else -> {""}
            }
        }
        // A tab name is found only when the config has exactly two tabs: menu 1 maps to tabList[0]
        // and menu 2 maps to tabList[1]. Any other count, or an unrecognised tab value, gives "".
        return when(menu) {
            2 -> {
                AppViewModel.getInstance().appConfig?.takeIf {
                    it.tabList?.isNotEmpty() == true
                    && it.tabList?.size == 2
                }?.let { mapLog(it.tabList!![1]) }?: ""
            }
            1 -> {
                AppViewModel.getInstance().appConfig?.takeIf {
                    it.tabList?.isNotEmpty() == true
                    && it.tabList?.size == 2
                }?.let { mapLog(it.tabList!![0]) }?: ""
            }
            else -> {""}
        }
    }

    private fun switchFragment(index: Int) {
        // The pager moves only on a real change, but the menu highlight is always refreshed.
        if (index != currentFragmentIndex) {
            binding.viewPager.setCurrentItem(index, false)
            currentFragmentIndex = index
        }
        selectMenu(index)
    }

    private fun selectMenu(index: Int) {
        binding.menuBar.showMenu(index)
    }

    private fun initViewPager() {
        binding.viewPager.setNoScroll(true)
        fragmentList = getFragmentList()

        // With this behaviour only the visible page is resumed; the others are held at most in
        // STARTED.
        binding.viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragmentList[position]
            override fun getCount(): Int = fragmentList.size
        }
        // Keeps up to three pages on each side alive, so tab switches do not recreate fragments.
        binding.viewPager.offscreenPageLimit = 3
    }

    /**
     * Home comes first and Me comes last. Tab fragments are added only when tabList is non-null
     * and has an even size. With two tabs, for example [Explore, Wallpaper], the pages are Home,
     * Explore, Wallpaper and Me at indices 0 to 3, which match menus 0 to 3. A tab value that
     * matches no case adds no page.
     */
    private fun getFragmentList(): List<Fragment> = mutableListOf<Fragment>().also{ fragments ->
        fragments.add(HomeFragment())
        AppViewModel.getInstance().appConfig?.takeIf {
            it.tabList != null
            && it.tabList!!.size % 2 == 0
        }?.tabList?.forEach{
            when(it) {
                TabEnum.Explore.value -> {
                    fragments.add(ExploreFragment())
                }
                TabEnum.Community.value -> {
                    fragments.add(CommunityFragment())
                }
                TabEnum.Wallpaper.value -> {
                    fragments.add(WallpaperTabFragment())
                }
            }
        }
        fragments.add(MeFragment())
    }

    private fun checkUpdate() {
        // A missing config or any other value gives null, and then no dialog is shown.
        val forceUpdate = when(AppViewModel.getInstance().appConfig?.appVersionType) {
            1 -> true
            0 -> false
            else -> null
        }
        LogUtils.d(TAG, "forceUpdate: $forceUpdate")
        if (forceUpdate != null) {
            ForceUpdateDialog()
                .setForced(forceUpdate)
                .show(supportFragmentManager, "force_update_dialog")
        }
    }

    private fun checkToBillingPage() {
        // && binds tighter than ||, so the page is skipped when the country is HK, or when the
        // language is zh and the country is not CN.
        if (LocaleManager.getInstance().country == "HK"
            || LocaleManager.getInstance().language == "zh"
            && LocaleManager.getInstance().country != "CN") {
            return
        }
        if (AppViewModel.isVip()) return
        val isEnableInitVipPage = AppViewModel.getInstance().appConfig?.isEnableInitVipPage == true
        val hasShownBillingPage = PersistData.get("key_has_shown_billing_page", false)
        // Shown on every launch when the config enables it, and otherwise only once; the flag is
        // saved before the page opens.
        if (isEnableInitVipPage || !hasShownBillingPage) {
            PersistData.set("key_has_shown_billing_page", true)
            BillingActivity.start(this, "First_Launch")
        }
    }

    private fun checkNotificationEnable() {
        val now = System.currentTimeMillis()
        // A default of 0 makes the first check always pass the seven-day gap.
        val lastShown = PersistData.get("key_last_shown_enable_notification_dialog", 0L)
        val diff = now - lastShown
        // Show at most once every 7 days
        if (diff > DateUtils.WEEK_IN_MILLIS && !SystemUtil.isNotificationEnabled()) {
            // Cancelled with the activity, so no dialog goes to a finished one.
            lifecycleScope.launch {
                delay(300)
                withContext(Dispatchers.Main) {
                    // The time is saved when the dialog is shown, not when it is dismissed.
                    PersistData.set("key_last_shown_enable_notification_dialog", System.currentTimeMillis())
                    NotificationSettingDialog().show(supportFragmentManager, "notification_setting_dialog")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIdentifyItemEvent(identifyItemEvent: IdentifyItemEvent) {
        // Always switches to page 3, and checks notifications only for items whose status equals
        // STATUS_UNKNOWN.
        switchFragment(3)
        val item = identifyItemEvent.item
        val status = item.status
        if (status != null && status == item.STATUS_UNKNOWN) {
            checkNotificationEnable()
        }
    }

}
