package com.obmenia.sdk.model;

/**
 * The answer to a code request; its phpsessid goes to BaseInfo.tempPhpsessid.
 */
public class GetVerificationCodeResult extends BaseResult {
}
