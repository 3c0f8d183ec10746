package com.zaltatro.gdxanim.core.shortvideo;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The libGDX scene of the "like" animation: at the tapped point, an icon pops up and fades
 * (ANIMATION_TYPE_NONE), an animated icon drops in with a bounce and fades (ANIMATION_TYPE_STONE),
 * and a particle effect bursts (PARTICLE_TYPE_FIRE/WATER, the first ".p" effect file found in
 * the given asset folder, with its images beside it). Each layer lasts the given duration; the
 * listener is told when a layer begins and ends, and asked to stop continuous rendering once
 * nothing is left to draw. Add may be called from any thread; everything is loaded and drawn on
 * the GL thread. Missing asset files are skipped.
 */
public class SVGiftParticleEffectView extends ApplicationAdapter {

    public enum ParticleType {
        PARTICLE_TYPE_NONE, PARTICLE_TYPE_FIRE, PARTICLE_TYPE_WATER
    }

    public enum ParticleAnimationType {
        ANIMATION_TYPE_NULL, ANIMATION_TYPE_NONE, ANIMATION_TYPE_STONE
    }

    public interface OnStateListener {
        void OnBegin(ParticleAnimationType particleAnimationType);

        void OnFinish(ParticleAnimationType particleAnimationType);

        /** true: nothing is left to draw, continuous rendering can stop. */
        void OnStopRender(boolean bStop);
    }

    /** Icon size in pixels at density 1 (a 3.0-density screen). */
    private static final float ICON_SIZE = 240f;

    private static class Item {
        String path;
        int durationMs;
        ParticleType particleType;
        ParticleAnimationType animationType;
        boolean land;
        float x;
        float y;
        int index;
        long startMs;
        Texture texture;
        ParticleEffect effect;
        boolean begun;
    }

    private final ConcurrentLinkedQueue<Item> pending = new ConcurrentLinkedQueue<>();
    private final List<Item> active = new ArrayList<>();
    private SpriteBatch batch;
    private volatile OnStateListener listener;
    private volatile boolean canDraw;
    private volatile boolean clearRequested;
    private float displayDensity = 1f;

    public void setOnStateListener(OnStateListener listener) {
        this.listener = listener;
    }

    public void setDisplayDensity(float displayDensity) {
        this.displayDensity = displayDensity > 0 ? displayDensity : 1f;
    }

    /** false drops every running layer at the next frame. */
    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
        if (!canDraw) {
            pending.clear();
            clearRequested = true;
        }
    }

    public void Add(String path, int durationMs, ParticleType particleType, ParticleAnimationType animationType,
                    boolean isLand, float x, float y, int index) {
        Item item = new Item();
        item.path = path;
        item.durationMs = durationMs > 0 ? durationMs : 1000;
        item.particleType = particleType;
        item.animationType = animationType;
        item.land = isLand;
        item.x = x;
        item.y = y;
        item.index = index;
        canDraw = true;
        clearRequested = false;
        pending.add(item);
        if (Gdx.graphics != null) {
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (batch == null) {
            return;
        }
        if (clearRequested || !canDraw) {
            clearRequested = false;
            releaseAll();
        }
        Item next;
        while ((next = pending.poll()) != null) {
            if (load(next)) {
                active.add(next);
            } else {
                notifyBegin(next);
                notifyFinish(next);
            }
        }
        long now = TimeUtils.millis();
        float delta = Gdx.graphics.getDeltaTime();
        batch.begin();
        Iterator<Item> it = active.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            if (!item.begun) {
                item.startMs = now;
                notifyBegin(item);
            }
            float progress = (now - item.startMs) / (float) item.durationMs;
            if (progress >= 1f && (item.effect == null || item.effect.isComplete())) {
                it.remove();
                release(item);
                notifyFinish(item);
                continue;
            }
            draw(item, Math.min(progress, 1f), delta);
        }
        batch.setColor(1f, 1f, 1f, 1f);
        batch.end();
        if (active.isEmpty() && pending.isEmpty()) {
            OnStateListener l = listener;
            if (l != null) {
                l.OnStopRender(true);
            }
        }
    }

    private boolean load(Item item) {
        try {
            if (item.particleType == ParticleType.PARTICLE_TYPE_NONE) {
                FileHandle file = Gdx.files.internal(item.path);
                if (!file.exists()) {
                    return false;
                }
                item.texture = new Texture(file);
                return true;
            }
            FileHandle dir = Gdx.files.internal(item.path);
            FileHandle effectFile = null;
            for (FileHandle f : dir.list(".p")) {
                effectFile = f;
                break;
            }
            if (effectFile == null) {
                return false;
            }
            ParticleEffect effect = new ParticleEffect();
            effect.load(effectFile, dir);
            effect.scaleEffect(displayDensity);
            effect.setPosition(item.x, item.y);
            effect.start();
            item.effect = effect;
            return true;
        } catch (Exception e) {
            Gdx.app.error("SVGiftParticleEffectView", "load " + item.path + " failed", e);
            release(item);
            return false;
        }
    }

    private void draw(Item item, float progress, float delta) {
        if (item.effect != null) {
            item.effect.draw(batch, delta);
            return;
        }
        if (item.texture == null) {
            return;
        }
        float size = ICON_SIZE * displayDensity;
        float scale;
        float alpha;
        float offsetY = 0f;
        if (item.animationType == ParticleAnimationType.ANIMATION_TYPE_STONE) {
            // drops in from above with a small bounce during the first third, then fades out
            if (progress < 0.33f) {
                float t = progress / 0.33f;
                offsetY = (1f - t) * size * 0.5f;
                scale = 0.8f + 0.3f * t;
            } else if (progress < 0.45f) {
                scale = 1.1f - (progress - 0.33f) / 0.12f * 0.1f;
            } else {
                scale = 1f;
            }
            alpha = progress < 0.7f ? 1f : 1f - (progress - 0.7f) / 0.3f;
        } else {
            // pops up, then grows a little while it fades
            scale = progress < 0.2f ? 0.5f + progress / 0.2f * 0.7f : 1.2f + (progress - 0.2f) * 0.3f;
            alpha = progress < 0.5f ? 1f : 1f - (progress - 0.5f) / 0.5f;
        }
        float w = size * scale;
        float h = size * scale * item.texture.getHeight() / Math.max(1f, item.texture.getWidth());
        batch.setColor(1f, 1f, 1f, Math.max(0f, Math.min(1f, alpha)));
        batch.draw(item.texture, item.x - w / 2f, item.y - h / 2f + offsetY, w, h);
    }

    private void notifyBegin(Item item) {
        item.begun = true;
        OnStateListener l = listener;
        if (l != null) {
            l.OnBegin(item.animationType);
        }
    }

    private void notifyFinish(Item item) {
        OnStateListener l = listener;
        if (l != null) {
            l.OnFinish(item.animationType);
        }
    }

    private void release(Item item) {
        if (item.texture != null) {
            item.texture.dispose();
            item.texture = null;
        }
        if (item.effect != null) {
            item.effect.dispose();
            item.effect = null;
        }
    }

    private void releaseAll() {
        for (Item item : active) {
            release(item);
        }
        active.clear();
    }

    @Override
    public void dispose() {
        pending.clear();
        releaseAll();
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
    }
}
