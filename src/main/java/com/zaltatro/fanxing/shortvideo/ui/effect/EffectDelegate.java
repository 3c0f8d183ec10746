package com.zaltatro.fanxing.shortvideo.ui.effect;

public class EffectDelegate {
}
