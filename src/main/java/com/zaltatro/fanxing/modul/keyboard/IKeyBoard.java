package com.zaltatro.fanxing.modul.keyboard;

/**
 * Hears the keys of an in-app keyboard.
 */
public interface IKeyBoard {
    void onWordInput(String input);

    void onDelete();
}
