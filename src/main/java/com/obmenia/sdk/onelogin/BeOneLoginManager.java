/*
 * Holds one process-wide manager that loads the one-tap helper implementation by reflection and
 * hands it out, substituting a no-op helper when loading failed or has not run.
 */
package com.obmenia.sdk.onelogin;

public class BeOneLoginManager {

    private AbstractOneLoginHelper mAbstractOneLoginHelper;
    /** 双重检查单例 */
    private volatile static BeOneLoginManager sOneLoginManager;

    public static BeOneLoginManager getInstance() {
        if (sOneLoginManager == null) {
            synchronized (BeOneLoginManager.class) {
                if (sOneLoginManager == null) {
                    sOneLoginManager = new BeOneLoginManager();
                }
            }
        }
        return sOneLoginManager;
    }

    public void init() {

        try {
            Class<?> helperClass = Class.forName("com.obmenia.onelogin.BeOneLoginHelper");
            // Any failure, such as an absent class, no usable no-argument constructor or a wrong
            // type, is only printed and leaves the field null.
            mAbstractOneLoginHelper = (AbstractOneLoginHelper) helperClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AbstractOneLoginHelper getHelper() {
        if (mAbstractOneLoginHelper==null) {
            // The fallback is stored, so later calls get the same no-op helper until a successful
            // init replaces it.
            mAbstractOneLoginHelper = new AbstractOneLoginHelper() {};
            return mAbstractOneLoginHelper;
        }
        return mAbstractOneLoginHelper;
    }
}
