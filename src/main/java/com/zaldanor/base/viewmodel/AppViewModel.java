/*
 * A singleton built when the class is first used. Its field initialisers read the stored user,
 * third-party account, map flag and session, and the constructor loads the stored config and the
 * two tab flags. updateSession and updateUser write to PersistData and memory together, and
 * setAppConfig persists the config and refreshes the tab flags. The location is kept only in
 * memory.
 */
package com.zaldanor.base.viewmodel;

import android.content.res.Resources;
import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.mirivex.generatedAPI.api.config.GetAppConfigMessage;
import com.mirivex.generatedAPI.api.enums.DeviceRegion;
import com.mirivex.generatedAPI.api.enums.SnsType;
import com.mirivex.generatedAPI.api.enums.TabEnum;
import com.mirivex.generatedAPI.api.model.User;
import com.mirivex.generatedAPI.api.model.UserSession;
import com.zaldanor.base.storage.PersistData;

import java.io.Serializable;
import java.util.Locale;

/**
 * The app-wide state: the signed-in user, the session ServerConnector sends, the app config and
 * where the device is. User, session and config live in PersistData too, so a restart keeps them.
 */
public class AppViewModel {

    /**
     * Read once when the class loads, so they keep the size of that moment even if the device
     * rotates later.
     */
    public static final int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * With a 1080×2340 screen the picture height below is 1080*2340/1080 = 2340; Math.max keeps a
     * width read as 0 from dividing by zero.
     */
    public static final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
    // Pictures are taken 1080 wide, in the screen's proportions.
    public static final int PICTURE_HEIGHT = 1080 * SCREEN_HEIGHT / Math.max(SCREEN_WIDTH, 1);

    // Whether the config's tab list holds the map and the community tab.
    public static boolean hasExplore;
    public static boolean hasCommunity;

    /**
     * Static fields initialise in order, so the screen sizes are set before the instance is built;
     * the two tab flags have no initialiser, so the values its constructor sets remain.
     */
    public static final AppViewModel instance = new AppViewModel();

    public static AppViewModel getInstance() {
        return instance;
    }

    public static boolean isVip() {
        User user = instance.user.getValue();
        // isIsVip may be null, and Boolean.TRUE.equals counts null as not VIP.
        return user != null && user.getVipInfo() != null && Boolean.TRUE.equals(user.getVipInfo().isIsVip());
    }

    // Without a stored value they hold none, so observers are not called with null.
    public final MutableLiveData<User> user = liveData(PersistData.<User>get(PersistData.KEY_USER));
    public final MutableLiveData<ThirdAccountInfo> thirdAccountInfo = liveData(PersistData.<ThirdAccountInfo>get(PersistData.KEY_THIRD_INFO));
    /**
     * Defaults to false when nothing is stored, so unlike user it always holds a value.
     */
    public final MutableLiveData<Boolean> isMapAuth =
            new MutableLiveData<>(PersistData.get(PersistData.KEY_IS_AUTH_TO_DISPLAY_ON_MAP, false));
    // The size an image is scaled to before it is uploaded.
    public final int uploadWidth = 750;
    public final int uploadHeight = 900;

    private UserSession userSession = PersistData.get(PersistData.KEY_USER_SESSION);
    private GetAppConfigMessage appConfig;
    private Location location;

    private AppViewModel() {
        readTabs(PersistData.<GetAppConfigMessage>get(PersistData.KEY_APP_CONFIG));
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void updateSession(User user, UserSession session) {
        userSession = session;
        PersistData.set(PersistData.KEY_USER_SESSION, session);
        // The session is stored first, so an observer woken by the new user already reads the new
        // session from getUserSession.
        updateUser(user);
    }

    public void updateUser(User user) {
        PersistData.set(PersistData.KEY_USER, user);
        // setValue must run on the main thread, so updateUser and updateSession may only be called
        // there.
        this.user.setValue(user);
    }

    // The user stays in memory until the next login replaces it, so its observers get no null.
    public void clearSession() {
        userSession = null;
        PersistData.remove(PersistData.KEY_USER_SESSION);
        PersistData.remove(PersistData.KEY_USER);
    }

    // The server tells whether the user signed in with an email account.
    public boolean getGuest() {
        User user = this.user.getValue();
        // Guest when there is no user or getGuestUser is null or true; only an explicit false
        // counts as a registered account.
        return user == null || !Boolean.FALSE.equals(user.getGuestUser());
    }

    public GetAppConfigMessage getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(GetAppConfigMessage appConfig) {
        // A null config goes on to readTabs, which then sets both flags false.
        PersistData.set(PersistData.KEY_APP_CONFIG, appConfig);
        readTabs(appConfig);
    }

    private void readTabs(GetAppConfigMessage appConfig) {
        this.appConfig = appConfig;
        // For example, a tab list holding only Community's value gives hasExplore false and
        // hasCommunity true.
        hasExplore = appConfig != null && appConfig.getTabList() != null && appConfig.getTabList().contains(TabEnum.Explore.value);
        hasCommunity = appConfig != null && appConfig.getTabList() != null && appConfig.getTabList().contains(TabEnum.Community.value);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    // e.g. "en_US"
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getCountryCode() {
        // The country of the default locale, which LocaleManager changes when a language is
        // picked; it may be empty.
        return Locale.getDefault().getCountry();
    }

    // Japan, or null elsewhere.
    public DeviceRegion getDeviceRegion() {
        return "JP".equals(getCountryCode()) ? DeviceRegion.Japan : null;
    }

    private static <T> MutableLiveData<T> liveData(T value) {
        return value == null ? new MutableLiveData<T>() : new MutableLiveData<>(value);
    }

    // The third-party account the user signed in with, kept under PersistData.KEY_THIRD_INFO.
    public static class ThirdAccountInfo implements Serializable {
        private SnsType snsType;

        public SnsType getSnsType() {
            return snsType;
        }
    }
}
