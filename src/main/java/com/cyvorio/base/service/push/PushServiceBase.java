package com.cyvorio.base.service.push;

public class PushServiceBase {
}
