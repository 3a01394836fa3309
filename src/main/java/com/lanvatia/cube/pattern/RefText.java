package com.lanvatia.cube.pattern;

/**
 * Structured reference text of an en.strn.score request.
 */
public class RefText {
}
