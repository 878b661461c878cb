package com.obmenia.sdk.model;

/**
 * The answer to a registration: the new account, logged in.
 */
public class RegSucResult extends LoginReturn {
}
