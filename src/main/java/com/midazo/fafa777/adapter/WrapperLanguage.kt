/*
 * Turns one of the app's language codes into a Locale and returns a wrapper around a context whose
 * resources use it, so views inflated from it show that language's strings.
 */
package com.midazo.fafa777.adapter

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

class WrapperLanguage(base: Context) : ContextWrapper(base) {

    companion object {
        //a context whose resources are in the language of the app's code
        fun wrap(context: Context, language: String): ContextWrapper {
            // The app's codes differ from locale codes in places: id and in both give in, cn and
            // hk pick Chinese variants, and kh gives km; a code such as th passes through
            // unchanged.
            val locale = when (language) {
                "in", "id" -> Locale("in")
                "cn" -> Locale.SIMPLIFIED_CHINESE
                "hk" -> Locale("zh", "HK")
                "kh" -> Locale("km")
                else -> Locale(language)
            }
            // Working on a copy leaves the base context's resources in their own language.
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            return WrapperLanguage(context.createConfigurationContext(config))
        }
    }
}
