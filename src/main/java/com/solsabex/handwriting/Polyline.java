/*
 * Represents a gesture path as the subset of its points picked by an index list, with cumulative
 * lengths and per-segment vectors computed once in the constructor. getVectors turns each segment
 * into a direction angle and a length normalized by the total, the distance and angle fields that
 * Vector.difference works with. The no-argument constructor leaves gesture, indexes and lengths
 * unset; NativeRecognizer.getTemplate uses it with getPoints overridden.
 */
package com.solsabex.handwriting;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A re-sampled path of a Gesture
 * 
 */
public class Polyline {

	private List<Double> lengths;
	private List<Vector> vectors;
	private Gesture gesture;
	private List<Integer> indexes;
	private double totalLength = 0;

	public String tag;//数据标记

	public Polyline() {

	}

	public Polyline(Gesture gesture, List<Integer> indexes) {
		this.gesture = gesture;
		this.indexes = indexes;
		initLengths();
		getVectors();
	}

	/**
	 * lengths has one entry per index, starting with 0, so getTotalLength is the last entry; an
	 * empty index list still yields [0.0].
	 */
	private void initLengths() {
		double length = 0;
		lengths = new ArrayList<Double>();
		lengths.add(0.0);
		for (int i = 1; i < indexes.size(); i++) {
			TPoint p1 = gesture.getPoint(indexes.get(i - 1));
			TPoint p2 = gesture.getPoint(indexes.get(i));
			length += p1.distance(p2);
			lengths.add(length);
		}
	}

	/**
	 * Builds a new list on every call, but the TPoint objects are the gesture's own.
	 */
	public List<TPoint> getPoints(){
		List<TPoint> list = new ArrayList<TPoint>();
		for (int i = 0; i < indexes.size(); i++) {
			list.add(gesture.getPoint(indexes.get(i)));
		}
		return list;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return TextUtils.isEmpty(tag) ? "unknown" : tag;
	}

	public List<Integer> getIndexes(){
		return indexes;
	}
	
	public TPoint getPoint(int i) {
		return gesture.getPoint(indexes.get(i));
	}

	public Vector getVector(int i) {
		return vectors.get(i);
	}

	public int getPointCount() {
		return indexes.size();
	}

	public double getLength(int i) {
		return lengths.get(i);
	}

	public double getTotalLength() {
		return lengths.get(lengths.size() - 1);
	}

	public Gesture getGesture() {
		return gesture;
	}

	public List<Vector> getVectors() {
		if (vectors == null) {
			vectors = new ArrayList<Vector>();
			// Each vector's distance is its share of the total length, so all shares add up to 1;
			// a zero-length path gives every vector an equal share.
			double length = lengths.get(lengths.size() - 1);
			for (int i = 0; i < indexes.size() - 1; i++) {
				TPoint p1 = gesture.getPoint(indexes.get(i));
				TPoint p2 = gesture.getPoint(indexes.get(i + 1));
				double tempangle = Math.atan2(p2.y - p1.y, p2.x - p1.x);
				//grad的角度
				double  angle = tempangle>0? tempangle : 2*Math.PI+tempangle;
				double  distance = length > 0 ? (lengths.get(i+1)-lengths.get(i))/length : 1.0/(indexes.size() - 1);
				Vector vector = new Vector(p1, p2, distance, angle);
				vectors.add(vector);
			}
		}
		return vectors;
	}

}
