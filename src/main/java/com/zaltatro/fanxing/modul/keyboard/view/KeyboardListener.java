package com.zaltatro.fanxing.modul.keyboard.view;

/**
 * Hears the keys of the number keyboard: a digit typed, or delete.
 */
public interface KeyboardListener {
    void onKeyInput(String key);

    void onKeyDelete();
}
