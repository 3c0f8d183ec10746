/*
 * Returns the caller's default for every key; the protected constructor lets only subclasses and
 * this package create it.
 */
package com.zaltatro.fanxing.core.common.base.config;

/**
 * 默认配置类
 */
public class FallbackConfig
{
    protected FallbackConfig()
    {

    }

    public int getInt(String key, int defVal)
    {
        return defVal;
    }

    public String getString(String key, String defVal)
    {
        return defVal;
    }

    public String getStringOrEmpty(String key)
    {
        // An absent value reads as "".
        return getString(key, "");
    }

    public boolean getBoolean(String key, boolean defVal)
    {
        return defVal;
    }
}
