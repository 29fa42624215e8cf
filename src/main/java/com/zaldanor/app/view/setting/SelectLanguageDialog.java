/*
 * Shows a bottom sheet listing a fixed set of languages and reports the chosen one to a
 * caller-supplied listener as a Locale. show() inflates the dialog layout and adds one SettingItem
 * per map entry, in map order. Each item's click builds the Locale, calls the listener if one is
 * set, then dismisses the sheet. The listener field is read at click time, so setListener can be
 * called before or after show().
 */
package com.zaldanor.app.view.setting;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.zaldanor.app.R;
import com.zaldanor.app.databinding.DialogSelectLanguageBinding;
import com.zaldanor.base.widget.SettingItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SelectLanguageDialog {
    /**
     * Insertion order fixes the row order on screen. Keys are language codes passed to Locale, and
     * values are the row titles.
     */
    private static Map<String, String> dataMap = new LinkedHashMap<>();

    static {
        dataMap.put("de", "Deutsch");
        dataMap.put("en", "English");
        dataMap.put("es", "Español");
        dataMap.put("fr", "Français");
        dataMap.put("it", "Italiano");
        dataMap.put("nl", "Nederlands");
        dataMap.put("pt", "Português");
        dataMap.put("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439");
        dataMap.put("ko", "한국어");
        dataMap.put("ar", "العربية");
        dataMap.put("ja", "日本語");
    }

    private OnLanguageClickListener listener;

    public interface OnLanguageClickListener {
        void onLocaleClick(Locale locale);
    }

    /**
     * Returns this so a caller can chain straight into show().
     */
    public SelectLanguageDialog setListener(OnLanguageClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentActivity activity) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        DialogSelectLanguageBinding binding = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.dialog_select_language, null, false);
        for (Map.Entry<String,String> entry : dataMap.entrySet()) {
            SettingItem item = new SettingItem(activity);
            item.setTitle(entry.getValue());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Keeps the device's current country and replaces only the language. For
                        // example, key "fr" with a default country of "CA" yields fr_CA.
                        listener.onLocaleClick(new Locale(entry.getKey(), Locale.getDefault().getCountry()));
                    }
                    dialog.dismiss();
                }
            });
            binding.llRoot.addView(item);
        }
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

}
