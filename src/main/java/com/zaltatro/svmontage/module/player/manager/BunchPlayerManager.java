/*
 * Holds one process-wide instance, built on the first getInstance call through the nested holder
 * class; the private constructor prevents others. reset has an empty body.
 */
package com.zaltatro.svmontage.module.player.manager;

public class BunchPlayerManager {

    private BunchPlayerManager() {
    }

    public static BunchPlayerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reset() {

    }

    private static class InstanceHolder {
        private final static BunchPlayerManager INSTANCE = new BunchPlayerManager();
    }
}
