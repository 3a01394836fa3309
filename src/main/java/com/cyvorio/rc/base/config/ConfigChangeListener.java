package com.cyvorio.rc.base.config;

public interface ConfigChangeListener {
}
