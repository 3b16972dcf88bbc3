// Stand-in for the Egret native player's interface types (engine that can't be had here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
