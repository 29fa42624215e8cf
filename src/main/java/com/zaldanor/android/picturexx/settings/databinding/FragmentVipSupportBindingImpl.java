/*
 * Concrete binding for the VIP support layout. The static tables tell mapBindings how to fill 9
 * view slots: slot 0 is the root LinearLayout, slot 1 is the included toolbar, and slots 2 to 8
 * are the views with ids. The constructor passes those slots to the parent fields, registers the
 * toolbar as a contained binding and marks everything dirty. Dirty state is kept in mDirtyFlags
 * under synchronized(this). The layout declares no variables of its own, so executeBindings only
 * clears the flags and runs the toolbar's pending bindings.
 */
package com.zaldanor.android.picturexx.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldanor.android.picturexx.settings.BR;
import com.zaldanor.android.picturexx.settings.R;
import com.zaldanor.base.widget.ScrollableEditText;

public class FragmentVipSupportBindingImpl extends FragmentVipSupportBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 9 must match the slot count passed to mapBindings in the public constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // The include sits inside view 0, the root, and its binding goes to slot 1, which the
        // constructor casts to LayoutSettingToolbarBinding.
        sIncludes.setIncludes(0, 
            new String[] {"layout_setting_toolbar"},
            new int[] {1},
            new int[] {R.layout.layout_setting_toolbar});
        sViewsWithIds = new SparseIntArray();
        // Each id maps to the bindings array index that the constructor reads, so changing an
        // index here means changing the matching cast there.
        sViewsWithIds.put(R.id.tv_email_tip, 2);
        sViewsWithIds.put(R.id.et_email, 3);
        sViewsWithIds.put(R.id.tv_message_tip, 4);
        sViewsWithIds.put(R.id.et_message, 5);
        sViewsWithIds.put(R.id.rv_image, 6);
        sViewsWithIds.put(R.id.tv_image_count, 7);
        sViewsWithIds.put(R.id.tv_send, 8);
    }
    @NonNull
    private final LinearLayout rootLayout;

    public FragmentVipSupportBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentVipSupportBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves field id 0 for naviBar, the only case onFieldChange
        // handles.
        super(bindingComponent, root, 1
            , (EditText) bindings[3]
            , (ScrollableEditText) bindings[5]
            , (LayoutSettingToolbarBinding) bindings[1]
            , (RecyclerView) bindings[6]
            , (TextView) bindings[2]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[8]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag on the root before setRootTag stores this binding on it.
        this.rootLayout.setTag(null);
        setContainedBinding(this.naviBar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 1, which maps to no field, yet it is enough for
                // hasPendingBindings to report true; the toolbar is invalidated separately on the
                // next line.
                mDirtyFlags = 0x2L;
        }
        naviBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending toolbar binding counts as pending for this screen too.
        if (naviBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables exist for this layout, so every id is ignored and true is still
            // returned.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        naviBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeNaviBar((LayoutSettingToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeNaviBar(LayoutSettingToolbarBinding NaviBar, int fieldId) {
        // Only a whole-binding change of the toolbar (BR._all) sets flag 0 and returns true; any
        // other field id returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared under the lock first, so a change that arrives during the rebind
            // marks the binding dirty again.
            mDirtyFlags = 0;
        }
        executeBindingsOn(naviBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): naviBar
        flag 1 (0x2L): null
    flag mapping end*/
}
