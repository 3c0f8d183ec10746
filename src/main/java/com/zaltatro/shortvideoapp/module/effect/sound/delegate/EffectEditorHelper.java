package com.zaltatro.shortvideoapp.module.effect.sound.delegate;

public class EffectEditorHelper {
}
