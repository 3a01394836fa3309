package com.solsabex.framework.security;

import com.solsabex.framework.codec.UrlUtils;

/**
 * Stable keys of text under an older name: the same as UrlUtils.encode.
 */
public class HashUtils extends UrlUtils {
}
