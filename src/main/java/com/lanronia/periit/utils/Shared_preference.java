/*
 * Stores and reads login-related values in one private SharedPreferences file named by
 * AppConstants.SHARED_PREFERENCES, through static set/get pairs that are each bound to one
 * AppConstants key. Every setter opens an editor, puts one value and calls commit, which writes to
 * storage synchronously before returning. Every getter returns the stored value, or null for
 * strings and false for booleans when the key was never set. A getter sees a value once its
 * matching setter has run with any Context of the same app, because all of them use the same file.
 */
package com.lanronia.periit.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared_preference {
// Set User Name

    public static void setUserRememberME(Context context , String string){
        // Passing null makes putString remove the entry, so the getter then returns null again.
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putString(AppConstants.USERREMEMBER, string);
        editor.commit();
    }

// Get User Name

    public static final String getUserRememberME(Context context) {
        return context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE)
                .getString(AppConstants.USERREMEMBER, null);
    }

// Set password
    public static void setPasswordRememberME(Context context , String string){
        // Kept under PASSWORDREMEMBER, an entry separate from the one setPassword writes under
        // PASSWORD, so setting one never changes the other.
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putString(AppConstants.PASSWORDREMEMBER, string);
        editor.commit();
    }

// get Password
    public static final String getPasswordRememberME(Context context) {
        return context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE)
                .getString(AppConstants.PASSWORDREMEMBER, null);
    }

//Set check_box
    public static void setCheckRememberME(Context context , Boolean bool){
        // putBoolean auto-unboxes the Boolean, so a null argument throws NullPointerException
        // before anything is written.
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(AppConstants.SAVELOGIN, bool);
        editor.commit();
    }

// Get check_box

    public static final Boolean getCheckRememberME(Context context) {
        // Returns false until setCheckRememberME has stored a value.
        return context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE)
                .getBoolean(AppConstants.SAVELOGIN, false);
    }



//Set StaffID
    public static void setStaffID(Context context , String string){
        // Writes under the key staff_id, which AppConstants.STAFF_ID also names, so either
        // constant reaches this entry.
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putString(AppConstants.STAFFID, string);
        editor.commit();
    }

// Get StaffID

    public static final String getStaffID(Context context) {
        return context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE)
                .getString(AppConstants.STAFFID, null);
    }


//Set User Type
    public static void setUserType(Context context , String string){
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putString(AppConstants.USERTYPE, string);
        editor.commit();
    }

// Get User Type

    public static final String getUserType(Context context) {
        // Returns null when no user type was stored, so callers comparing the result must handle
        // null.
        return context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE)
                .getString(AppConstants.USERTYPE, null);
    }


//Set User
    public static void setUser(Context context , String string){
        // USER is a separate key from USERREMEMBER, so this entry and the one setUserRememberME
        // writes are independent.
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putString(AppConstants.USER, string);
        editor.commit();
    }

// Get User

    public static final String getUser(Context context) {
        return context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE)
                .getString(AppConstants.USER, null);
    }

//Set Password
    public static void setPassword(Context context , String string){
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putString(AppConstants.PASSWORD, string);
        editor.commit();
    }

// Get Password

    public static final String getPassword(Context context) {
        return context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE)
                .getString(AppConstants.PASSWORD, null);
    }



//Set Password Checkbox
    public static void setSharePassword(Context context , boolean flag){
        // Takes a primitive boolean, unlike setCheckRememberME, so null cannot be passed.
        SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(AppConstants.PASSWORD_CHECK, flag);
        editor.commit();
    }

// Get Password Checkbox

    public static final boolean getSharePassword(Context context) {
        // Defaults to false when PASSWORD_CHECK has never been written.
        return context.getSharedPreferences(AppConstants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE)
                .getBoolean(AppConstants.PASSWORD_CHECK, false);
    }


}
