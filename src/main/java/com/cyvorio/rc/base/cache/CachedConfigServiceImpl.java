package com.cyvorio.rc.base.cache;

public class CachedConfigServiceImpl implements CachedConfigService {
}
