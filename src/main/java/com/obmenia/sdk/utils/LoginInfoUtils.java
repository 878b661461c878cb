/*
 * Keeps a JSON list of LoginInfo entries in the SDK's preferences. Reads parse it through RUtils.
 * Writes rebuild it with the named account removed and, for a save, appended at the end, so each
 * name appears once and the newest save is last. Saves and deletes also keep buer_account and
 * buer_password in step with the list, and getLastLoginInfo uses buer_account to choose the entry
 * to offer.
 */
package com.obmenia.sdk.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.obmenia.sdk.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts logged in on this device, oldest first, in the SDK's preferences. The last one
 * saved is also kept as "buer_account"/"buer_password" for auto-login.
 */
public class LoginInfoUtils {
    private static final String KEY = "buer_login_list";

    public static List<LoginInfo> getLoginInfoFormStorage(Context context) {
        String json = RUtils.getStringKeyForValue(context, KEY);
        // An empty string means nothing is stored; Gson returns null for a JSON null, and both
        // cases become an empty list.
        List<LoginInfo> list = json.isEmpty() ? null : RUtils.getLoginInfo(context, json);
        return list == null ? new ArrayList<LoginInfo>() : list;
    }

    /**
     * Saves the account as the newest, with its password only when isSave.
     */
    public static void addLoginInfoToStorage(Context context, String uname, String password, boolean isSave) {
        // With isSave false the password is stored as an empty string, both in the list and under
        // buer_password.
        String saved = isSave ? password : "";
        // Removing the name first moves a re-saved account to the end instead of duplicating it,
        // so saving a into [a, b] gives [b, a].
        List<LoginInfo> list = remove(getLoginInfoFormStorage(context), uname);
        list.add(new LoginInfo(uname, saved));
        RUtils.setSharePreferences(context, KEY, new Gson().toJson(list));
        RUtils.setSharePreferences(context, "buer_account", uname);
        RUtils.setSharePreferences(context, "buer_password", saved);
    }

    public static void delAccountFormStorage(Context context, String uname) {
        RUtils.setSharePreferences(context, KEY, new Gson().toJson(remove(getLoginInfoFormStorage(context), uname)));
        // The two keys are cleared only when the deleted name is the current saved account;
        // deleting any other name leaves them as they are.
        if (uname.equals(RUtils.getStringKeyForValue(context, "buer_account"))) {
            RUtils.setSharePreferences(context, "buer_account", null);
            RUtils.setSharePreferences(context, "buer_password", null);
        }
    }

    /**
     * The entry of the last saved account, else the first of the list; null for an empty list.
     */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // After a delete has cleared buer_account this is an empty string, which matches no stored
        // name unless one is empty, so the first entry is returned.
        String last = RUtils.getStringKeyForValue(context, "buer_account");
        for (LoginInfo info : list) {
            if (last.equals(info.getU())) {
                return info;
            }
        }
        // The first entry is the oldest save still in the list.
        return list.get(0);
    }

    /**
     * Builds a new list and leaves the input untouched; a name that isn't present gives an equal
     * copy.
     */
    private static List<LoginInfo> remove(List<LoginInfo> list, String uname) {
        List<LoginInfo> kept = new ArrayList<>();
        for (LoginInfo info : list) {
            if (!uname.equals(info.getU())) {
                kept.add(info);
            }
        }
        return kept;
    }
}
