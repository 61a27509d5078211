/*
 * Wraps one private SharedPreferences file with a getter and a setter per key. Every write uses
 * apply, which updates memory at once and saves to disk in the background, so a read right after a
 * write already sees the new value.
 */
package com.fendavel;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own settings and flags, kept in preferences. */
public class AppPreference {
    private final SharedPreferences preferences;

    public AppPreference(Context context) {
        preferences = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    public String getShieldModel() {
        // Returns null when the key was never written.
        return preferences.getString("shield_model", null);
    }

    /** The push token that the messaging client gave this install. */
    public String getFcmToken() {
        return preferences.getString("fcm_token", null);
    }

    public void saveFcmToken(String token) {
        preferences.edit().putString("fcm_token", token).apply();
    }

    public boolean getAudioCallCapability() {
        return preferences.getBoolean("audio_call_capability", false);
    }

    public void saveAudioCallCapability(boolean enabled) {
        preferences.edit().putBoolean("audio_call_capability", enabled).apply();
    }

    public boolean getDriverOrderExists() {
        return preferences.getBoolean("driver_order_exists", false);
    }

    public void saveDriverOrderExists(boolean exists) {
        preferences.edit().putBoolean("driver_order_exists", exists).apply();
    }

    /**
     * Kept as a string, and reads as "0" when it is unset.
     */
    public String getDriverBreakTime() {
        return preferences.getString("driver_break_time", "0");
    }

    public void setDriverBreakTime(String time) {
        preferences.edit().putString("driver_break_time", time).apply();
    }

    /**
     * Defaults to true, so a fresh install counts as a first login until this is set to false.
     */
    public boolean isFirstTimeLoginCrewapp() {
        return preferences.getBoolean("first_time_login_crewapp", true);
    }

    public void setFirstTimeLoginCrewapp(boolean firstTime) {
        preferences.edit().putBoolean("first_time_login_crewapp", firstTime).apply();
    }

    public void setKitchenTooltipShown(boolean shown) {
        preferences.edit().putBoolean("kitchen_tooltip_shown", shown).apply();
    }

    public String getAssetId() {
        // Returns an empty string rather than null when no asset is saved.
        return preferences.getString("asset_id", "");
    }

    public void setAssetId(String assetId) {
        preferences.edit().putString("asset_id", assetId).apply();
    }
}
