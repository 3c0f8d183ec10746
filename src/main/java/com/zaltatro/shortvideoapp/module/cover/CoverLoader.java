package com.zaltatro.shortvideoapp.module.cover;

public class CoverLoader {
}
