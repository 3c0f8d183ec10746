package com.zaltatro.shortvideoapp.module.auth;
public class UploadAuthProtocol {
}
