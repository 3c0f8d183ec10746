package com.zaltatro.shortvideoapp.module.cover;

public interface CoverContract {

    public interface Observer {
    }
}
