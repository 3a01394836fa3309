/*
 * Holds the points of one handwritten stroke for the recognizer, along with key points, a
 * stroke-count value and cumulative path lengths. getLength and getTotalLength build the length
 * cache from the points on first use, so the point list must be non-empty by then.
 */
package com.solsabex.handwriting;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Gesture {

	private List<TPoint> points = new ArrayList<TPoint>();
	private List<TPoint> keyPoints = new ArrayList<TPoint>();
	/**
	 * Entry i is the path length from the first point to point i, and entry 0 is 0. The cache is
	 * built once, so points added afterwards do not change it.
	 */
	private List<Double> lengths = new ArrayList<Double>();
	private int mDimensionalNum = 0;

	public void addPoint(TPoint p) {
		points.add(p);
	}

	public List<TPoint> getPoints() {
		return points;
	}
	
	public TPoint getPoint(int index) {
		return points.get(index);
	}
	
	public RectF getRectF() {
		return GestureUtils.getBoundBox(points);
	}
	
	public void addGesture(Gesture gesture){
		points.addAll(gesture.getPoints());
	}
	
	public void setKeyPoints(List<TPoint> keyPoints) {
		this.keyPoints = keyPoints;
	}

	public List<TPoint> getKeyPoints() {
		return keyPoints;
	}
	
	public void setDimensionalNum(int num) {
		mDimensionalNum = num;
	}
	
	public int getDimensionalNum() {
		return mDimensionalNum;
	}
	
	public double getLength(int i) {
		if (lengths == null || lengths.isEmpty()) {
			initLengths();
		}
		return lengths.get(i);
	}
	
	public double getTotalLength() {
		if (lengths == null || lengths.isEmpty()) {
			initLengths();
		}
		return lengths.get(lengths.size() - 1);
	}
	
	private void initLengths() {
		double length = 0;
		lengths = new ArrayList<Double>();
		lengths.add(0.0);
		TPoint p1 = points.get(0);
		for (int i = 1; i < points.size(); i++) {
			TPoint p2 = points.get(i);
			length += p1.distance(p2);
			lengths.add(length);
			p1 = p2;
		}
	}
	
	@Override
	public Gesture clone() {
		Gesture gesture = new Gesture();
		gesture.getPoints().addAll(this.getPoints());
		return gesture;
	}
}
