package com.zaltatro.shortvideoapp.module.atuser.manager;
public class AtUserManager {
}
