/*
 * Empty class that declares no members and so holds no state.
 */
package com.cyvorio.dotread.model;

public class DotReadTag {
}
