package com.cyvorio.base.service.log;

public class LogService {
}
