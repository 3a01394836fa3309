package com.cyvorio.rc.base.eye;

public class EyeProtectionServiceImpl implements EyeProtectionService {
}
