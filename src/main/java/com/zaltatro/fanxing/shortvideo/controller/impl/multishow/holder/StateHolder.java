/*
 * Mutable box for a single int state that anyone can read and write.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.holder;

public class StateHolder {
    public StateHolder(int state) {
        this.state = state;
    }

    public int state;
}
