/*
 * Lets the user edit their profile and saves it through ProfileViewModel. The form is filled from
 * the shared AppViewModel user. Picking a picture only stores avatarUri and previews it. save
 * validates the fields, prepares the image off the main thread and calls updateProfile. On success
 * the profile is fetched again, so AppViewModel holds the saved user before the screen closes, and
 * the progress that save shows is hidden on every path that ends the request.
 */
package com.zaldanor.app.view.setting

import android.net.Uri
import android.os.Bundle
import com.bumptech.glide.Glide
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.FileHelper
import com.zaldanor.app.common.util.ImagePickerUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentProfileBinding
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.setting.ProfileViewModel
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.data.repository.UserRepository
import com.zaldanor.utils.data.RegexUtils
import com.zaldanor.utils.permission.PermissionUtils
import com.zaldanor.utils.permission.callback.OnGetPermissionCallback
import com.zaldanor.utils.store.SandboxUtils
import com.zaldanor.utils.ui.ToastUtils
import com.mirivex.generatedAPI.api.user.UpdateProfileMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits the user's picture, nickname and contact email.
 */
class ProfileFragment : BaseFragment<FragmentProfileBinding>() {

    private lateinit var vm: ProfileViewModel

    /** The newly picked picture; null keeps the present one. */
    private var avatarUri: Uri? = null

    override fun getLayoutResId(): Int = R.layout.fragment_profile

    override fun doCreateView(savedInstanceState: Bundle?) {
        vm = getViewModel(ProfileViewModel::class.java)
        binding.naviBar.toolbar.setTitle(R.string.text_setting_profile)
        binding.naviBar.toolbar.setNavigationIcon(R.drawable.arrow_back_24)
        binding.naviBar.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // The user may be null. Then both fields stay empty and showAvatar gets null, which leaves
        // the placeholder.
        val user = AppViewModel.getInstance().user.value
        binding.etNickname.setText(user?.nickname)
        binding.etContactEmail.setText(user?.contactEmail)
        showAvatar(user?.headImgUrl)

        binding.ivAvatar.setSingleClickListener(600L) {
            // The picker opens only after the permission callback reports success. The activity
            // must be a RuntimePermissionActivity, or the cast throws.
            PermissionUtils.checkPermission(activity as RuntimePermissionActivity, 65281, object : OnGetPermissionCallback {
                override fun onGetPermission() {
                    ImagePickerUtil.selectSingleImage(this@ProfileFragment, object : ImagePickerUtil.OnImageSelectedListener {
                        override fun onImageSelected(uri: Uri) {
                            // The picture is only remembered here; nothing is sent until save.
                            avatarUri = uri
                            showAvatar(uri)
                        }
                    })
                }
            })
        }

        binding.tvSave.setSingleClickListener(600L) { save() }

        // Every update result arrives here, and both the success and the error paths hide the
        // progress that save showed.
        vm.getObservable(UpdateProfileMessage::class.java).observe(this) { res ->
            ResponseUtil.handleResult(res, object : DefaultResponseHandler<UpdateProfileMessage>() {
                override fun success(data: UpdateProfileMessage?) {
                    // The reply carries nothing, so the saved user, with the address of a new
                    // picture, is read back before leaving.
                    UserRepository.getInstance().profile(AppViewModel.getInstance().user.value?.userId)
                        .subscribe({
                            it?.data?.user?.let { saved -> AppViewModel.getInstance().updateUser(saved) }
                            hideProgress()
                            ToastUtils.showShort(R.string.profile_text_saved)
                            activity?.onBackPressed()
                        }, {
                            hideProgress()
                            activity?.onBackPressed()
                        })
                }

                // Progress is hidden before the default error handling runs.
                override fun error(e: Throwable?) {
                    hideProgress()
                    super.error(e)
                }
            })
        }
    }

    /**
     * Accepts either a url string or a Uri and shows it circle-cropped, with the default portrait
     * as placeholder.
     */
    private fun showAvatar(model: Any?) {
        Glide.with(this).load(model).circleCrop().placeholder(R.drawable.default_portrait).into(binding.ivAvatar)
    }

    private fun save() {
        val nickname = binding.etNickname.text.toString().trim()
        val contactEmail = binding.etContactEmail.text.toString().trim()
        // The nickname is required; after trimming, spaces alone count as empty.
        if (nickname.isEmpty()) {
            ToastUtils.showShort(R.string.profile_text_empty_nickname)
            return
        }
        // The contact email may stay empty; one that is given must be an address.
        if (contactEmail.isNotEmpty() && !RegexUtils.isEmail(contactEmail)) {
            ToastUtils.showShort(R.string.text_invalid_email_address_content)
            return
        }
        showProgress()
        // Copied to a local, so the background block uses the picture chosen at tap time even if
        // another is picked meanwhile.
        val uri = avatarUri
        GlobalScope.launch {
            // The picture is sent scaled to the upload size, as a cached file.
            val image = uri?.let {
                // Either step returning null leaves image null. With no new picture both steps are
                // skipped.
                SandboxUtils.getBitmap(it, AppViewModel.instance.uploadWidth, AppViewModel.instance.uploadHeight)
            }?.let { FileHelper.cacheImageFile(it) }
            withContext(Dispatchers.Main) {
                // A picked picture that produced no file stops the save, so the profile is never
                // updated without the image the user chose.
                if (uri != null && image == null) {
                    hideProgress()
                    ToastUtils.showShort(R.string.text_upload_failed)
                    return@withContext
                }
                // An empty contact email is sent as null.
                vm.updateProfile(nickname = nickname, image = image, contactEmail = contactEmail.ifEmpty { null })
            }
        }
    }
}
