/*
 * Empty class that declares no members, so its instances carry no data.
 */
package com.cyvorio.dotread.model;

public class ReadEvent {
}
