// Stand-in for the QuickGame SDK's signed-in user (sign-in service that can't be had here).
package com.quickgame.android.sdk.bean;

public class QGUserData {
    private final String uid;

    public QGUserData(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
