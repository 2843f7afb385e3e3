package com.midazo.fafa777.adapter;

import android.content.Context;
import android.content.SharedPreferences;

//Keeps the language code chosen on the login screen.
//Java, so that Kotlin callers reach it both as loginCount and as getLoginCount()/setLoginCount().
public class MyPreference {

    private static final String PREFERENCE_NAME = "MyPreference";
    private static final String LOGIN_COUNT = "LoginCount";

    private final SharedPreferences preference;

    public MyPreference(Context context) {
        preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getLoginCount() {
        return preference.getString(LOGIN_COUNT, "en");
    }

    public void setLoginCount(String lang) {
        preference.edit().putString(LOGIN_COUNT, lang).apply();
    }
}
