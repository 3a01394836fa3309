/*
 * Java side of a native recognizer. The JNI library register is loaded when the class is first
 * initialized, and one lazily created instance is handed out. getTemplate turns the native
 * template table into Polylines.
 */
package com.solsabex.handwriting;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class NativeRecognizer {
	
	static {
		System.loadLibrary("register");
	}
	
	private static NativeRecognizer instance;
	
	private NativeRecognizer(){
		
	}
	
	public static NativeRecognizer getRecognizer(){
		if (instance == null) {
			instance = new NativeRecognizer();
		}
		return instance;
	}
	
	/**
	 * Each float array is read as interleaved x,y pairs, so [1,2,3,4] becomes the points (1,2) and
	 * (3,4); an odd-length array throws at its last element. Each template becomes an anonymous
	 * Polyline that overrides only getPoints.
	 */
	public HashMap<String, List<Polyline>> getTemplate(){
		HashMap<String, List<Polyline>> templates = new HashMap<String, List<Polyline>>();
		HashMap<String, List<float[]>> map = getTemplateNative();
		Set<String> keys = map.keySet();
		for (String name : keys) {
			List<float[]> list = map.get(name);
			List<Polyline> polys = new ArrayList<Polyline>();
			for (int i = 0; i < list.size(); i++) {
				float[] pp = list.get(i);
				final List<TPoint> pointArray = new ArrayList<TPoint>();
				for (int j = 0; j < pp.length; j += 2) {
					pointArray.add(new TPoint(pp[j], pp[j + 1]));
				}
				
				Polyline poly = new Polyline() {
					@Override
					public List<TPoint> getPoints() {
						return pointArray;
					}
				};
				polys.add(poly);
			}
			
			templates.put(name, polys);
		}
		
		return templates;
	}
	
	public native HashMap<String, List<float[]>> getTemplateNative();
	
	public native void initRecognizer(Context con, String path);
	
	public native void addTemplate(String name, float[] points, boolean isOCRPath);
	
	public native void addUserTemplate(String name);
	
	public native List<TResult> recognizerNative(List<float[]> pah);

}
