package com.zaltatro.gdxanim.core.shortvideo;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import java.lang.ref.WeakReference;

/**
 * libGDX input processor that passes the back key on to a listener it holds weakly, so the GL
 * thread never keeps a finished fragment alive. Other input is not consumed.
 */
public class WeakInputProcessor extends InputAdapter {

    public interface KeyEventLisenter {
        void onKeyBackDown();
    }

    private final WeakReference<KeyEventLisenter> listenerRef;

    public WeakInputProcessor(KeyEventLisenter listener) {
        this.listenerRef = new WeakReference<KeyEventLisenter>(listener);
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            KeyEventLisenter listener = listenerRef.get();
            if (listener != null) {
                listener.onKeyBackDown();
                return true;
            }
        }
        return false;
    }
}
