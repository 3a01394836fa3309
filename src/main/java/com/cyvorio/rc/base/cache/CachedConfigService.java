package com.cyvorio.rc.base.cache;

public interface CachedConfigService {
}
