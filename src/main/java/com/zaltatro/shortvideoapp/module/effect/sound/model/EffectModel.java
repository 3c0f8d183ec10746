package com.zaltatro.shortvideoapp.module.effect.sound.model;

public class EffectModel {
}
