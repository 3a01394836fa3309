package com.solsabex.handwriting;

/**
 * 
 * A vector of a gesture
 * 
 */
public class Vector {

	public TPoint start;
	public TPoint end;
	/**
	 * 相对于gesture的相对距离.
	 */
	public double distance;
	// 0~2*Math.PI
	public double angle;

	/**
 	 * @param start 开始点
	 * @param end 结束点
	 * @param distance 相对于gesture的相对距离 (grad的距离)
	 * @param angle grad的角度
	 */
	public Vector(TPoint start, TPoint end, double distance, double angle) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		this.angle = angle;
	}

	/**
	 * 计算两个向量之间的距离.直线的距离.
     *
	 * @param a 另一个向量
	 * @param angle1 this vector需要旋转的角度
	 * @param angle2 a vector需要旋转的角度
	 * @return this 与 a的距离的一半
	 */
	public double difference(Vector a, double angle1, double angle2) {
		double vx = distance * Math.cos(angle + angle1) - a.distance
				* Math.cos(a.angle + angle2);
		double vy = distance * Math.sin(angle + angle1) - a.distance
				* Math.sin(a.angle + angle2);
		return Math.sqrt(vx * vx + vy * vy) / 2;
	}
}
