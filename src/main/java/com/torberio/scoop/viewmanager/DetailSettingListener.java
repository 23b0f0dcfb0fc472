/*
 * A single callback that reports a click through an int type code.
 */
package com.torberio.scoop.viewmanager;

public interface DetailSettingListener {

    void onClickView(int type);
}
