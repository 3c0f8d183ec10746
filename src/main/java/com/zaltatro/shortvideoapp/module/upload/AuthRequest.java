package com.zaltatro.shortvideoapp.module.upload;
public class AuthRequest {
}
