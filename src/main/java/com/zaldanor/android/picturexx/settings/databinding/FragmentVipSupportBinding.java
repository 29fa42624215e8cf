/*
 * Declares the typed view holder for the VIP support screen layout: each public field is one view
 * of that layout (email field, message field, included toolbar, image list, tip and count labels,
 * send label), and the constructor sets each one once. The static inflate and bind methods all end
 * in ViewDataBinding's inflateInternal or bind with the fragment_vip_support layout id, so the
 * data binding runtime decides which concrete subclass to build. Overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent().
 */
package com.zaldanor.android.picturexx.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldanor.android.picturexx.settings.R;
import com.zaldanor.base.widget.ScrollableEditText;

public abstract class FragmentVipSupportBinding extends ViewDataBinding {
    @NonNull
    public final EditText etEmail;

    @NonNull
    public final ScrollableEditText etMessage;

    /**
     * A nested binding for the included toolbar layout rather than a View, so its views are
     * reached through it.
     */
    @NonNull
    public final LayoutSettingToolbarBinding naviBar;

    @NonNull
    public final RecyclerView rvImage;

    @NonNull
    public final TextView tvEmailTip;

    @NonNull
    public final TextView tvImageCount;

    @NonNull
    public final TextView tvMessageTip;

    @NonNull
    public final TextView tvSend;

    /**
     * _localFieldCount tells the base class how many observable local fields the subclass tracks;
     * the concrete subclass passes 1, for the toolbar binding.
     */
    protected FragmentVipSupportBinding(Object _bindingComponent, View _root,
                                        int _localFieldCount, EditText etEmail, ScrollableEditText etMessage,
                                        LayoutSettingToolbarBinding naviBar, RecyclerView rvImage,
                                        TextView tvEmailTip, TextView tvImageCount, TextView tvMessageTip,
                                        TextView tvSend) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etEmail = etEmail;
        this.etMessage = etMessage;
        this.naviBar = naviBar;
        this.rvImage = rvImage;
        this.tvEmailTip = tvEmailTip;
        this.tvImageCount = tvImageCount;
        this.tvMessageTip = tvMessageTip;
        this.tvSend = tvSend;
    }

    @NonNull
    @Deprecated
    public static FragmentVipSupportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching, so no container layout params are applied
        // to the root.
        return ViewDataBinding.<FragmentVipSupportBinding>inflateInternal(inflater, R.layout.fragment_vip_support, null, false, component);
    }

    @NonNull
    public static FragmentVipSupportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentVipSupportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With a null root, attachToRoot has no effect, as with LayoutInflater.
        return ViewDataBinding.<FragmentVipSupportBinding>inflateInternal(inflater, R.layout.fragment_vip_support, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentVipSupportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentVipSupportBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The view is expected to be the root of fragment_vip_support, because the layout id
        // passed here selects which binding class is built.
        return (FragmentVipSupportBinding)bind(component, view, R.layout.fragment_vip_support);
    }

    @NonNull
    public static FragmentVipSupportBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
}
