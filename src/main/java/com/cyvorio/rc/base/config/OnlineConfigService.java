package com.cyvorio.rc.base.config;

public interface OnlineConfigService {
}
