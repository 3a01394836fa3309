/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.cyvorio.dotread.model;

public class DotReadConfig {
}
