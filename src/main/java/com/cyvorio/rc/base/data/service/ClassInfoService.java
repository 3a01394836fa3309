package com.cyvorio.rc.base.data.service;

public class ClassInfoService {
}
