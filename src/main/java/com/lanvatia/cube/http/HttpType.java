package com.lanvatia.cube.http;

/**
 * Http 协议枚举 .
 */
public enum HttpType
{
    HTTP, HTTPS
}
