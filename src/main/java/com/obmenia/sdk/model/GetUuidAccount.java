/*
 * Gson fills the list of accounts from the answer's lists array.
 */
package com.obmenia.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that the server saw on this device.
 */
public class GetUuidAccount extends BaseResult {
    /**
     * When the answer has no lists key, the empty list set here stays, since Gson uses the no-arg
     * constructor.
     */
    private List<LoginInfo> lists = new ArrayList<>();

    public List<LoginInfo> getLists() {
        return lists;
    }
}
