/*
 * Derives the server addresses from one domain. They stay empty strings until BeSdk.init calls
 * setDomain, and every later call overwrites all three.
 */
package com.obmenia.sdk.net.service;

/**
 * Server addresses, derived by BeSdk.init from the game's BUER_DOMAIN.
 */
public class BaseService {
    public static String COMMON_DOMAIN_IMAGE = "";
    public static String BASE_URL = "";
    public static String THIRD_LOGIN_URL = "";

    public static void setDomain(String domain) {
        COMMON_DOMAIN_IMAGE = domain;
        // Plain string joins: domain D gives D/api and D/third_login, with no check for a trailing
        // slash.
        BASE_URL = domain + "/api";
        THIRD_LOGIN_URL = domain + "/third_login";
    }
}
