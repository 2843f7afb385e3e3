/*
 * Wraps a private SharedPreferences file that holds the chosen language; every call reads or
 * writes the file directly, so separate instances always agree.
 */
package com.midazo.fafa777.adapter;

import android.content.Context;
import android.content.SharedPreferences;

//Keeps the language code chosen on the login screen.
public class MyPreference {

    private static final String PREFERENCE_NAME = "MyPreference";
    /**
     * The language is stored under the key LoginCount.
     */
    private static final String LANGUAGE = "LoginCount";

    private final SharedPreferences preference;

    public MyPreference(Context context) {
        preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        // Gives en until a language has been set.
        return preference.getString(LANGUAGE, "en");
    }

    public void setLanguage(String lang) {
        preference.edit().putString(LANGUAGE, lang).apply();
    }
}
