package com.cyvorio.rc.base.bean;

public class CityModel implements java.io.Serializable {
}
