package com.cyvorio.base.anim;

public class ListLayoutAnimation {
}
