/*
 * A bottom menu bar that inflates widget_common_menu_bar, with four tabs and a camera button all
 * wired to one click listener. A tap, or onClick(position), selects the matching tab through
 * showMenu if it is not already selected, then reports the position constant to the OnClickView
 * callback. The camera only reports its position. setMenuBar can relabel tab1 and tab2 from
 * TabEnum values. setOnClickView has to be called before any click, because the listener calls
 * mOnClickView without checking it.
 */
package com.zaldanor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.zaldanor.base.R;
import com.zaldanor.base.databinding.WidgetCommonMenuBarBinding;
import com.zaldanor.utils.app.ResUtils;
import com.mirivex.generatedAPI.api.enums.TabEnum;

import java.util.List;

public class CommonMenuBar extends ConstraintLayout {

    /**
     * Positions used by showMenu, onClick and OnClickView. showMenu has no case for MENU_CAMERA,
     * so it only reaches the callback.
     */
    public static final int MENU_0 = 0;
    public static final int MENU_1 = 1;
    public static final int MENU_2 = 2;
    public static final int MENU_3 = 3;
    public static final int MENU_CAMERA = 4;
    private WidgetCommonMenuBarBinding mMenuBarBinding;
    private OnClickView mOnClickView;
    /**
     * Dispatches by view id. Selection changes only when the tab is not already selected, but the
     * callback fires on every tap. For example, with tab2 already selected, a tap skips showMenu
     * and still calls onMenuClick(2).
     */
    private OnClickListener menuClickListener = new OnClickListener() {
        public void onClick(View view) {
            // shakeCamera has an empty body here, so this call has no effect.
            shakeCamera();
            int id = view.getId();
            if (id != R.id.tab0) {
                if (id == R.id.tab1) {
                    if (!mMenuBarBinding.tab1.isSelected()) {
                        showMenu(MENU_1);
                    }
                    mOnClickView.onMenuClick(MENU_1);
                } else if (id == R.id.camera) {
                    mOnClickView.onMenuClick(MENU_CAMERA);
                } else if (id == R.id.tab2) {
                    if (!mMenuBarBinding.tab2.isSelected()) {
                        showMenu(MENU_2);
                    }
                    mOnClickView.onMenuClick(MENU_2);
                } else if (id == R.id.tab3) {
                    if (!mMenuBarBinding.tab3.isSelected()) {
                        showMenu(MENU_3);
                    }
                    mOnClickView.onMenuClick(MENU_3);
                }
            } else {
                if (!mMenuBarBinding.tab0.isSelected()) {
                    showMenu(MENU_0);
                }
                mOnClickView.onMenuClick(MENU_0);
            }
        }
    };

    public CommonMenuBar(Context context) {
        super(context);
        init(context);
    }

    public CommonMenuBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public void setMenuBar(@Nullable List<Integer> tabList) {
        if (tabList == null || tabList.size() == 0) {
            return;
        }
        // Only a two-tab configuration replaces the middle tabs
        if (tabList.size() == 2) {
            // Element 0 configures tab1 and element 1 configures tab2. tab0 and tab3 are never
            // changed here.
            initMenuItem(tabList.get(0), mMenuBarBinding.tab1);
            initMenuItem(tabList.get(1), mMenuBarBinding.tab2);
        }
    }

    /**
     * A matching value sets the title, makes the tab visible and places its icon in the top
     * drawable slot above the text. An unmatched value leaves the tab as the layout defined it,
     * including its visibility.
     */
    private void initMenuItem(int tabValue, AppCompatTextView tab) {
        if (tabValue == TabEnum.Explore.value) {
            tab.setText(R.string.tab_title_explore);
            tab.setVisibility(VISIBLE);
            tab.setCompoundDrawablesWithIntrinsicBounds(null,ResUtils.getDrawable(R.drawable.sl_icon_explore) ,null , null);
        } else if (tabValue == TabEnum.Community.value) {
            tab.setText(R.string.tab_title_community);
            tab.setVisibility(VISIBLE);
            tab.setCompoundDrawablesWithIntrinsicBounds(null,ResUtils.getDrawable(R.drawable.sl_icon_community) ,null , null);
        } else if (tabValue == TabEnum.Wallpaper.value) {
            tab.setText(R.string.wallpaper_title);
            tab.setVisibility(VISIBLE);
            tab.setCompoundDrawablesWithIntrinsicBounds(null,ResUtils.getDrawable(R.drawable.sl_icon_wallpaper) ,null , null);
        }
    }

    private void init(Context context) {
        // Inflated without attaching, then added explicitly, so the layout root sits as a child
        // inside this ConstraintLayout.
        mMenuBarBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.widget_common_menu_bar, this, false);
        addView(mMenuBarBinding.getRoot());
        // Listeners can only be attached once the binding exists.
        initEvents();
    }

    private void initEvents() {
        mMenuBarBinding.tab0.setOnClickListener(menuClickListener);
        mMenuBarBinding.tab1.setOnClickListener(menuClickListener);
        mMenuBarBinding.camera.setOnClickListener(menuClickListener);
        mMenuBarBinding.tab2.setOnClickListener(menuClickListener);
        mMenuBarBinding.tab3.setOnClickListener(menuClickListener);
    }

    /**
     * Simulates a tap by invoking the listener with the matching view, so selection and the
     * callback behave as for a real touch. An unknown position does nothing.
     */
    public void onClick(int position) {
        switch (position) {
            case  MENU_0:
                menuClickListener.onClick(mMenuBarBinding.tab0);
                break;
            case  MENU_1:
                menuClickListener.onClick(mMenuBarBinding.tab1);
                break;
            case MENU_2:
                menuClickListener.onClick(mMenuBarBinding.tab2);
                break;
            case MENU_3:
                menuClickListener.onClick(mMenuBarBinding.tab3);
                break;
            case MENU_CAMERA:
                menuClickListener.onClick(mMenuBarBinding.camera);
                break;

        }
    }

    /**
     * Clears the selected state of all five views, camera included.
     */
    public void selectNone() {
        mMenuBarBinding.tab0.setSelected(false);
        mMenuBarBinding.tab1.setSelected(false);
        mMenuBarBinding.tab2.setSelected(false);
        mMenuBarBinding.tab3.setSelected(false);
        mMenuBarBinding.camera.setSelected(false);
    }

    public void setOnClickView(OnClickView onClickView) {
        mOnClickView = onClickView;
    }

    public void shakeCamera() {
    }


    /**
     * Clears everything, then selects only the requested tab. MENU_CAMERA or an unknown position
     * leaves nothing selected.
     */
    public void showMenu(int position) {
        selectNone();
        switch (position) {
            case MENU_0:
                mMenuBarBinding.tab0.setSelected(true);
                break;
            case MENU_1:
                mMenuBarBinding.tab1.setSelected(true);
                break;
            case MENU_3:
                mMenuBarBinding.tab3.setSelected(true);
                break;

            case MENU_2:
                mMenuBarBinding.tab2.setSelected(true);
                break;
        }
    }


    /**
     * Receives one of the MENU_* constants on every tap, including repeats on an already selected
     * tab.
     */
    public interface OnClickView {
        void onMenuClick(int position);
    }
}
