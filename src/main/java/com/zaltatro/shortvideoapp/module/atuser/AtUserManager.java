package com.zaltatro.shortvideoapp.module.atuser;
public class AtUserManager {
}
