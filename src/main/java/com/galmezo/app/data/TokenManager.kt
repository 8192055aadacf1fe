/*
 * Keeps the access token, a tries count and a subscription flag in the private user_prefs
 * SharedPreferences. DefaultAppContainer's interceptor reads the token from here for each request.
 */
package com.galmezo.app.data

import android.content.Context
import android.content.SharedPreferences

class TokenManager(context: Context) {
    private val sharedPreferences:SharedPreferences=context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
    fun saveToken(token: String) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getToken call right after already sees the new value.
        sharedPreferences.edit().putString("x-access-token", token).apply()
    }
    fun getToken():String?{
        return sharedPreferences.getString("x-access-token",null)
    }
    fun removeToken(){
        sharedPreferences.edit().remove("x-access-token").apply()
    }
    fun setAmountOfTriesLeft(tries:Int){
        sharedPreferences.edit().putInt("tries",tries).apply()
    }
    fun getAmountOfTriesLeft():Int{
        // A missing key yields 0, just as a missing subscription flag yields false.
        return sharedPreferences.getInt("tries",0)
    }
    fun removeTries(){
        sharedPreferences.edit().remove("tries").apply()
    }
    fun setSubscription(subscription: Boolean){
        sharedPreferences.edit().putBoolean("isSubscribed",subscription).apply()
    }
    fun getSubscription():Boolean{
       return  sharedPreferences.getBoolean("isSubscribed",false)
    }
    fun removeSubscription(){
        sharedPreferences.edit().remove("isSubscribed").apply()
    }
}
