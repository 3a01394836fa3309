/*
 * Request verbs accepted by HttpClient; HttpFactory uses POST.
 */
package com.lanvatia.cube.http;

public enum HttpMethod
{
	OPTIONS, GET, HEAD, POST, PUT, DELETE, TRACE
}
