package com.zaltatro.shortvideoapp.module.player.manager;
public class PlayerManager {
}
