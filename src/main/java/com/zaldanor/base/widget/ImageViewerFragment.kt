/*
 * open turns every image into its text and launches this fragment in ContainerActivity.
 * onCreateView reads the list back and builds a ViewPager2 whose adapter loads each page's text
 * into a full-size ImageView through Glide.
 */
package com.zaldanor.base.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.zaldanor.base.fragment.FragmentHelper

/**
 * Shows images full screen, one a page, starting at the given index. Images are URLs or URIs.
 */
class ImageViewerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing argument, or one of the wrong type, gives an empty list, so the pager has no
        // pages.
        val images = (arguments?.getSerializable(ARG_IMAGES) as? ArrayList<*>).orEmpty()
        return ViewPager2(inflater.context).apply {
            setBackgroundColor(Color.BLACK)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val imageView = ImageView(parent.context).apply {
                        // ViewPager2 requires each page to fill the pager and throws otherwise, so
                        // the item view is MATCH_PARENT in both directions.
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    return object : RecyclerView.ViewHolder(imageView) {}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // Glide ties the request to the item view, so a recycled page's earlier load
                    // is replaced by the new one.
                    Glide.with(holder.itemView).load(images[position]).into(holder.itemView as ImageView)
                }

                override fun getItemCount(): Int = images.size
            }
            // After a restore the pager keeps its own position, so the start index applies only on
            // first creation; false jumps there without an animation.
            if (savedInstanceState == null) setCurrentItem(arguments?.getInt(ARG_INDEX) ?: 0, false)
        }
    }

    companion object {
        private const val ARG_IMAGES = "arg_images"
        private const val ARG_INDEX = "arg_index"

        /** Null entries are left out; URIs travel as their text. */
        @JvmStatic
        @JvmOverloads
        fun open(context: Context?, images: ArrayList<*>, index: Int = 0) {
            // The texts go into an ArrayList, which bundleOf stores as a Serializable and
            // onCreateView reads back with getSerializable.
            FragmentHelper.open(ImageViewerFragment::class.java)
                .put(ARG_IMAGES, ArrayList(images.mapNotNull { it?.toString() }))
                .put(ARG_INDEX, index)
                .launch(context)
        }
    }
}
