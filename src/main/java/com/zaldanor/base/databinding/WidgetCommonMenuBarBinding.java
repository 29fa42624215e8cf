/*
 * Holds typed references to the views of the widget_common_menu_bar layout and static entry points
 * that inflate or bind that layout through the data binding library. Every inflate overload ends
 * in ViewDataBinding.inflateInternal with R.layout.widget_common_menu_bar. Both bind overloads
 * call the base bind with that same layout id. Overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent(), so callers normally use those and leave the deprecated
 * variants alone.
 */
package com.zaldanor.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaldanor.base.R;

/**
 * The abstract parent fixes the field set, and a subclass supplies the actual view instances once
 * through the constructor.
 */
public abstract class WidgetCommonMenuBarBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView camera;

    @NonNull
    public final LinearLayout llMenuLeftContainer;

    @NonNull
    public final LinearLayout llMenuRightContainer;

    @NonNull
    public final ConstraintLayout rlMenu;

    @NonNull
    public final AppCompatTextView tab0;

    @NonNull
    public final AppCompatTextView tab1;

    @NonNull
    public final AppCompatTextView tab2;

    @NonNull
    public final AppCompatTextView tab3;

    /**
     * The first three arguments go to ViewDataBinding unchanged. Each view argument is stored
     * as-is, so its position must line up with what the subclass passes.
     */
    protected WidgetCommonMenuBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView camera, LinearLayout llMenuLeftContainer, LinearLayout llMenuRightContainer,
      ConstraintLayout rlMenu, AppCompatTextView tab0, AppCompatTextView tab1,
      AppCompatTextView tab2, AppCompatTextView tab3) {
        super(_bindingComponent, _root, _localFieldCount);
        this.camera = camera;
        this.llMenuLeftContainer = llMenuLeftContainer;
        this.llMenuRightContainer = llMenuRightContainer;
        this.rlMenu = rlMenu;
        this.tab0 = tab0;
        this.tab1 = tab1;
        this.tab2 = tab2;
        this.tab3 = tab3;
    }

    @NonNull
    public static WidgetCommonMenuBarBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the app-wide default component, which stays
        // null unless one was registered through DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static WidgetCommonMenuBarBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<WidgetCommonMenuBarBinding>inflateInternal(inflater, R.layout.widget_common_menu_bar, root, attachToRoot, component);
    }

    @NonNull
    public static WidgetCommonMenuBarBinding inflate(@NonNull LayoutInflater inflater) {
        // Same default-component delegation as the three-argument form, but with no parent view
        // group.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static WidgetCommonMenuBarBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable Object component) {
        // A null parent with attachToRoot false means the returned root is detached. The caller
        // must add it to a hierarchy itself.
        return ViewDataBinding.<WidgetCommonMenuBarBinding>inflateInternal(inflater, R.layout.widget_common_menu_bar, null, false, component);
    }

    public static WidgetCommonMenuBarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static WidgetCommonMenuBarBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view came from widget_common_menu_bar, because the base bind
        // resolves the binding class by that layout id.
        return (WidgetCommonMenuBarBinding)bind(component, view, R.layout.widget_common_menu_bar);
    }
}
