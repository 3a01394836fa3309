package com.cyvorio.rc.base.config;

public class OnlineConfigServiceImpl implements OnlineConfigService {
}
