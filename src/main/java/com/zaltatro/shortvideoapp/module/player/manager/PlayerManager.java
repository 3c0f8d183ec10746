package com.zaltatro.shortvideoapp.module.player.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Which screen owns the video player now: the short-video feed, the bunch video pager, a
 * single player. A screen that takes it over calls setOwner; every listener hears of the change
 * and the previous owner pauses its own playback.
 */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();
    private Object owner;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Adds the listener and tells it at once when a screen already owns the player. */
    public void attachListener(PlayerListener listener) {
        addListener(listener);
        boolean owned;
        synchronized (this) {
            owned = owner != null;
        }
        if (owned && listener != null) {
            listener.onPlayerChanged(this);
        }
    }

    public synchronized void removeListener(PlayerListener listener) {
        listeners.remove(listener);
        if (owner == listener) {
            owner = null;
        }
    }

    public void setOwner(Object newOwner) {
        List<PlayerListener> copy;
        synchronized (this) {
            if (owner == newOwner) {
                return;
            }
            owner = newOwner;
            copy = new ArrayList<PlayerListener>(listeners);
        }
        for (PlayerListener listener : copy) {
            listener.onPlayerChanged(this);
        }
    }

    public synchronized Object getOwner() {
        return owner;
    }

    public synchronized boolean isOwner(Object candidate) {
        return candidate != null && owner == candidate;
    }

    /** Nobody owns the player any more. */
    public void reset() {
        setOwner(null);
    }
}
