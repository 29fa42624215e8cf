/*
 * Collects a support request (name, email, message and up to six picked images), checks it, and
 * sends it through VipSupportViewModel. Picked images live in imageList, and every change to that
 * list goes through setUpImageData, which rebuilds the counter and the adapter rows. On send, the
 * request goes straight to vm.submit when there are no images; otherwise the images are uploaded
 * first and their URLs are submitted. A subscription on CommitAdviceMessage results hides the
 * progress indicator and, on success, leaves the screen.
 */
package com.zaldanor.app.view.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.common.util.s3.AwsFileUploader
import com.zaldanor.app.databinding.FragmentVipSupportBinding
import com.zaldanor.app.entity.BaseMultiEntity
import com.zaldanor.app.ext.setSingleClickListener
import com.zaldanor.app.vm.setting.VipSupportViewModel
import com.zaldanor.app.widget.ScrollableEditText
import com.zaldanor.app.common.util.data.ResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.base.model.Resource
import com.zaldanor.base.utils.MaxLengthWatcher
import com.zaldanor.camera.Size
import com.zaldanor.imagechooser.MultiImageSelector
import com.zaldanor.utils.data.RegexUtils
import com.zaldanor.utils.permission.PermissionUtils
import com.zaldanor.utils.permission.callback.OnGetPermissionCallback
import com.zaldanor.utils.ui.ToastUtils
import com.zaldanor.base.activity.RuntimePermissionActivity
import com.mirivex.generatedAPI.api.user.CommitAdviceMessage

class VipSupportFragment : BaseFragment<FragmentVipSupportBinding>() {

    private lateinit var vm: VipSupportViewModel
    private val adapter = Adapter()
    /**
     * Holds the chosen image URIs in display order; adapter positions of image rows equal indexes
     * here because image rows are always placed before the add tile.
     */
    val imageList = mutableListOf<Uri>()


    override fun doCreateView(savedInstanceState: Bundle?) {
        // The view model must be assigned before addSubscription and before any send click can
        // reach vm.submit.
        vm = getViewModel(VipSupportViewModel::class.java)
        initToolbar()
        initView()
        initListener()
        addSubscription()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pans the window instead of resizing it when the keyboard opens, so the layout keeps its
        // size.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }


    private fun initToolbar(){
        // The toolbar sits inside the included navi_bar view and its id comes from another
        // module's R class.
        val toolbar:Toolbar = requireView().findViewById<View>(R.id.navi_bar).findViewById(com.zaldanor.data.R.id.toolbar)
        toolbar.setTitle(R.string.vip_support_text_title)
        toolbar.setNavigationIcon(R.drawable.arrow_back_24)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    private fun initView(){
        requireView().findViewById<RecyclerView>(R.id.rv_image).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_image).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // On first call the list is empty, so only the add tile shows and the counter is hidden.
        setUpImageData()
    
        SpannableStringBuilder(getString(R.string.vip_support_text_tip_email)).apply {
            // Colors only the first character red; the same is done for the message tip, the two
            // fields the send handler rejects when empty.
            setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }.also {
            requireView().findViewById<TextView>(R.id.tv_email_tip).text = it
        }
        SpannableStringBuilder(getString(R.string.vip_support_text_tip_message)).apply {
            setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }.also {
            requireView().findViewById<TextView>(R.id.tv_message_tip).text = it
        }
    }
    
    private fun initListener() {
        adapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.fl_add -> {
                    // Requires the host activity to be a RuntimePermissionActivity, since the cast
                    // fails otherwise; the picker only opens once permission is granted.
                    PermissionUtils.checkPermission((activity as RuntimePermissionActivity), 65281, object : OnGetPermissionCallback {
                        override fun onGetPermission() {
                            // Passes a copy of the current list as the preselected images and caps
                            // the selection at MAX_IMAGE_COUNT.
                            MultiImageSelector.create().multi().origin(ArrayList(imageList)).count(MAX_IMAGE_COUNT)
                                .listener { resultCode, data ->
                                    if (resultCode == Activity.RESULT_OK) {
                                        // A successful pick replaces the whole list rather than
                                        // appending, so images deselected in the picker are
                                        // dropped.
                                        imageList.clear()
                                        imageList.addAll(data)
                                        setUpImageData()
                                    }
                                }
                                .start(this@VipSupportFragment, 17)
                        }
                    })
                }
                com.zaldanor.picturefish.R.id.iv_close -> {
                    // Position maps directly to an index in imageList because the add tile, when
                    // present, is always the last row.
                    imageList.removeAt(position)
                    setUpImageData()
                }
            }
        }
    
        // Clicks within 600 ms of the previous one are ignored, which keeps a double tap from
        // sending twice.
        requireView().findViewById<TextView>(R.id.tv_send).setSingleClickListener(600L) {
            logEvent("VIPSupport_Send")
            val name = requireView().findViewById<EditText>(R.id.et_name).text.toString().trim()
            val email = requireView().findViewById<EditText>(R.id.et_email).text.toString().trim()
            val message = requireView().findViewById<ScrollableEditText>(R.id.et_message).text.toString().trim()
            // Name is optional; email and message are required after trimming, so a message of
            // only spaces trims to empty and is rejected.
            if (email.isEmpty() || message.isEmpty()) {
                ToastUtils.showShort(R.string.vip_support_text_fill_required_field)
                return@setSingleClickListener
            }
            if (!RegexUtils.isEmail(email)) {
                ToastUtils.showShort(R.string.text_invalid_email_address_content)
                return@setSingleClickListener
            }

            // The indicator is hidden only by the result callbacks in addSubscription.
            showProgress()
            if (imageList.isEmpty()) vm.submit(message, email, name)
            else uploadAndSubmit(message, email, name)
        }

        requireView().findViewById<EditText>(R.id.et_name).addTextChangedListener(MaxLengthWatcher(MAX_NAME_LENGTH, requireView().findViewById<EditText>(R.id.et_name), activity))
        // Extends MaxLengthWatcher so the 500-character cap is applied first, then the send
        // button's look is refreshed.
        requireView().findViewById<ScrollableEditText>(R.id.et_message).addTextChangedListener(object : MaxLengthWatcher(MAX_MESSAGE_LENGTH, requireView().findViewById<ScrollableEditText>(R.id.et_message), activity) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Alpha is 0.5 while either field is empty (untrimmed) and 1 otherwise; this is
                // visual only, and the click handler still runs its own checks.
                binding.tvSend.alpha = if (requireView().findViewById<EditText>(R.id.et_email).text.isNullOrEmpty() || requireView().findViewById<ScrollableEditText>(R.id.et_message).text.isNullOrEmpty()) 0.5f else 1f
            }
        })
        // Email has no length cap, but it refreshes the send button's alpha with the same rule as
        // the message field.
        requireView().findViewById<EditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.tvSend.alpha = if (requireView().findViewById<EditText>(R.id.et_email).text.isNullOrEmpty() || requireView().findViewById<ScrollableEditText>(R.id.et_message).text.isNullOrEmpty()) 0.5f else 1f
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
    }
    
    private fun addSubscription() {
        // Observed with the fragment as lifecycle owner, so results stop arriving once it is
        // destroyed.
        vm.getObservable(CommitAdviceMessage::class.java).observe(this, object : Observer<Resource<CommitAdviceMessage>> {
            override fun onChanged(t: Resource<CommitAdviceMessage>?) {
                ResponseUtil.handleResult(t, object : ResponseHandler<CommitAdviceMessage> {
                    override fun success(data: CommitAdviceMessage) {
                        hideProgress()
                        // A successful submit closes the screen by going back.
                        activity?.onBackPressed()
                    }

                    override fun error(e: Throwable?) {
                        hideProgress()
                    }
                })
            }
        })
    }
    
    /**
     * Both defaults go unused by the call in the send handler, which always passes contact and
     * name.
     */
    private fun uploadAndSubmit(content: String, contact: String = "", name: String = "") {
        showProgress()
        // Uploads every image in imageList under "report" with Size(960, 540); the returned URL
        // list is passed as the fourth argument to submit.
        AwsFileUploader.upload(imageList, "report", Size(960, 540),
            object : AwsFileUploader.OnResultListener {
                override fun onResult(imageUrls: MutableList<String>) {
                    vm.submit(content, contact, name, imageUrls)
                }
            })
    }
    
    /**
     * Refreshes the counter and adapter from imageList. With 3 images the counter reads "(3/6)",
     * and the span over index 1 to 2 colors the single count digit; counts stay at or below 6, so
     * the count is one digit. If context is null the method returns before touching any view.
     */
    @SuppressLint("SetTextI18n")
    fun setUpImageData() {
        val size = imageList.size
        val sb = SpannableStringBuilder("($size/${MAX_IMAGE_COUNT})")
        if (size != 0) sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context ?: return, R.color.Theme)), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_image_count).text = sb
        // The counter is hidden when no image is chosen.
        requireView().findViewById<TextView>(R.id.tv_image_count).visibility = if (size == 0) View.GONE else View.VISIBLE
        ArrayList<BaseMultiEntity>().apply {
            imageList.forEach {add(ImageEntity(it))}
            // The add tile is appended only below the limit, so at six images the user must remove
            // one before adding more.
            if (imageList.size < MAX_IMAGE_COUNT) add(AddEntity())
        }.apply { adapter.setNewDiffData(object : BaseMultiEntity.BaseMultiDiffCallback(this) {
            // Two image rows count as the same item only when the base check passes and their URIs
            // match; other pairs rely on the base check alone.
            override fun areItemsTheSame(oldItem: BaseMultiEntity, newItem: BaseMultiEntity): Boolean {
                return super.areItemsTheSame(oldItem, newItem)
                        && if (oldItem is ImageEntity && newItem is ImageEntity) oldItem.url == newItem.url
                        else true
            }
        }) }
    }
    
    override fun getLayoutResId(): Int = R.layout.fragment_vip_support
    
    /**
     * Item type 0 uses the image layout and type 1 the add tile, matching the types ImageEntity
     * and AddEntity pass to BaseMultiEntity.
     */
    private inner class Adapter : BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder>(emptyList()) {
        init {
            addItemType(0, R.layout.list_item_vip_support_image)
            addItemType(1, R.layout.list_item_vip_support_add_image)
        }

        override fun convert(helper: BaseViewHolder, item: BaseMultiEntity) {
            helper.itemView.apply {
                when (item) {
                    is ImageEntity -> {
                        // Loads the URI with a thumbnail at 0.1 of full size, showing a
                        // low-resolution preview while the full image loads.
                        Glide.with(this)
                            .load(item.url)
                            .thumbnail(0.1f)
                            .into(findViewById<ImageView>(R.id.iv))
                        // Registers the close button so the iv_close branch of the child click
                        // listener receives its clicks.
                        helper.addOnClickListener(com.zaldanor.picturefish.R.id.iv_close)
                    }
                    is AddEntity -> {
                        helper.addOnClickListener(R.id.fl_add)
                    }
                }
            }
        }
    }
    
    /**
     * Equality combines the base check with the URI, so two rows for the same image compare equal.
     */
    class ImageEntity(val url: Uri) : BaseMultiEntity(0) {
        override fun equals(other: Any?): Boolean {
            return super.equals(other) && url == (other as? ImageEntity)?.url
        }

        override fun hashCode(): Int {
            // Mixes the base hash with the URI hash using the usual factor 31, so it stays
            // consistent with equals.
            return super.hashCode() * 31 + url.hashCode()
        }
    }

    private class AddEntity : BaseMultiEntity(1)
    
    companion object {
        /**
         * Limits for images picked, name characters and message characters.
         */
        private const val MAX_IMAGE_COUNT = 6
        private const val MAX_NAME_LENGTH = 60
        private const val MAX_MESSAGE_LENGTH = 500
    }
}
