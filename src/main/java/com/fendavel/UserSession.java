/*
 * Stores the signed-in session in the private user_session preferences. saveLogin writes the
 * backend token together with the stream token and member id, and setStaffModel stores the profile
 * as Gson JSON; the getters read these values back. isLoggedIn and getToken both derive from the
 * stored token, and deleteUser removes every key at once.
 */
package com.fendavel;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The signed-in crew member: the backend's token and the last profile it gave, kept in
 * preferences.
 */
public class UserSession {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_STAFF = "staff";
    private static final String KEY_STREAM_TOKEN = "stream_token";
    private static final String KEY_STREAM_MEMBER_ID = "stream_member_id";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public UserSession(Context context) {
        preferences = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    /** The Authorization header value, or "" when signed out. */
    public String getToken() {
        String token = preferences.getString(KEY_TOKEN, "");
        // An empty stored token yields an empty string rather than "Bearer ", so a signed-out
        // caller gets no usable header. For example, a stored token abc gives "Bearer abc".
        return token.isEmpty() ? "" : "Bearer " + token;
    }

    public boolean isLoggedIn() {
        return !preferences.getString(KEY_TOKEN, "").isEmpty();
    }

    public void saveLogin(String token, String streamToken, String streamMemberId) {
        preferences.edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_STREAM_TOKEN, streamToken == null ? "" : streamToken)
                .putString(KEY_STREAM_MEMBER_ID, streamMemberId == null ? "" : streamMemberId)
                .apply();
    }

    public StaffModel getStaffModel() {
        String json = preferences.getString(KEY_STAFF, null);
        // Null when no profile has been stored, for example before the first setStaffModel or
        // after deleteUser.
        return json == null ? null : gson.fromJson(json, StaffModel.class);
    }

    public void setStaffModel(StaffModel staffModel) {
        preferences.edit().putString(KEY_STAFF, gson.toJson(staffModel)).apply();
    }

    public String getStreamToken() {
        return preferences.getString(KEY_STREAM_TOKEN, "");
    }

    public String getStreamMemberId() {
        return preferences.getString(KEY_STREAM_MEMBER_ID, "");
    }

    /** Signs out: the token and the profile are forgotten. */
    public void deleteUser() {
        // Unlike the apply used elsewhere, commit writes synchronously, so the cleared state is on
        // disk before this returns. clear also drops the stream token and member id.
        preferences.edit().clear().commit();
    }
}
