/*
 * Stateless geometry helpers over TPoint lists, used to prepare and compare strokes: path length,
 * bounding box, resampling to a fixed count, Douglas-Peucker reduction, pruning key points by
 * angle, rotation, snapping turns to fixed directions and Hausdorff distance. Several helpers
 * change their input. removePointByThresholdAngle removes points from the list. rotate with inner
 * set to true, and beRegular, overwrite TPoint coordinates in place.
 */
package com.solsabex.handwriting;

import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GestureUtils {
    /**
     * Largest point count that Recognizer.isDot still treats as a dot.
     */
    public static final int DOT_POINTS_THRESHOLD = 8;
    public static final float SQUARE = 200f;

    /**
     * Measures how far the turn at each interior point deviates from a straight line: 0 for
     * collinear neighbours, 180 for a full reversal. It returns the interior point with the
     * smallest deviation if that is below threshold, else null; lists of two or fewer points give
     * null. Example: for (0,0),(5,1),(10,0) the angle at the middle is about 157, so the deviation
     * is about 23, and the middle point is returned for threshold 30.
     */
    public static TPoint getSmallestAngle(List<TPoint> keyPoints, int threshold) {
        int length = keyPoints.size();
        if (length > 2) {
            TPoint temp = null;
            double min = 360;
            TPoint point0 = keyPoints.get(0);
            TPoint point1 = keyPoints.get(1);
            for (int i = 2; i < keyPoints.size(); i++) {
                TPoint point2 = keyPoints.get(i);
                // getAngle returns the angle at its third argument, so this is the angle at point1
                // between its two neighbours.
                double angle = 180 - getAngle(point0, point2, point1);
                angle = Math.abs(angle);
                Log.v("GestureUtils", "angle: " + angle);
                // A NaN angle, from a neighbour coinciding with point1, fails this test and is
                // never chosen.
                if (angle < min) {
                    temp = point1;
                    min = angle;
                }
                point0 = point1;
                point1 = point2;
            }
            return min < threshold ? temp : null;
        }
        return null;
    }

	/*
     * get the angle of P3
	 *			/P1
	 *		   /
	 *		  /
	 *	 P3  /
	 * 		 \
	 *		  \
	 *		   \
	 *			\P2
	 */

    public static double getAngle(TPoint P1, TPoint P2, TPoint P3) {
        // Law of cosines. a and b are the sides meeting at P3, c is the side opposite it, and the
        // result is in degrees from 0 to 180. If P3 coincides with P1 or P2 the division is by
        // zero and the result is NaN.
        double a = Math.sqrt(Math.pow(P3.x - P1.x, 2) + Math.pow(P3.y - P1.y, 2));
        double b = Math.sqrt(Math.pow(P3.x - P2.x, 2) + Math.pow(P3.y - P2.y, 2));
        double c = Math.sqrt(Math.pow(P2.x - P1.x, 2) + Math.pow(P2.y - P1.y, 2));
        return Math.toDegrees(Math.acos((a * a + b * b - c * c) / (2 * (b * a))));
    }

    public static RectF getBoundBox(List<TPoint> points) {
        float minx = Float.MAX_VALUE;
        float maxx = 0;
        float miny = Float.MAX_VALUE;
        float maxy = 0;
        for (int i = 0; i < points.size(); i++) {
            minx = Math.min(points.get(i).x, minx);
            maxx = Math.max(points.get(i).x, maxx);
            miny = Math.min(points.get(i).y, miny);
            maxy = Math.max(points.get(i).y, maxy);
        }

        return new RectF(minx, miny, maxx, maxy);
    }

    // 重采样方法
    public static List<TPoint> reSample(List<TPoint> points, int num) {
        // Spacing that lets num points span the whole path; for example, a 10-unit path with num 3
        // gives 5. A zero-length path gives 0, which the inner loop checks so that it skips
        // interpolation.
        float increment = (float) (getPathLength(points) / (num * 1f - 1));
        List<TPoint> result = new ArrayList<TPoint>();
        result.add(points.get(0));
        // d is the distance from the last emitted sample to the start of the current segment, so
        // samples keep equal spacing across segment boundaries.
        float d = 0;
        for (int i = 1; i < points.size(); i++) {
            TPoint firstPoint = points.get(i - 1);
            TPoint secondPoint = points.get(i);
            float dist = (float) firstPoint.distance(secondPoint);
            float walked;
            // Emits a sample every increment along this segment while the distance from the last
            // sample still reaches a full increment; the first sample lands at increment - d into
            // the segment. Trace for (0,0),(10,0) with num 3: samples at x 5 and x 10, and d ends
            // at 0.
            for (walked = 0; increment > 0 && dist - walked + d >= increment; walked += increment) {
                float x = firstPoint.x + (walked + increment - d) * (secondPoint.x - firstPoint.x) / dist;
                float y = firstPoint.y + (walked + increment - d) * (secondPoint.y - firstPoint.y) / dist;
                result.add(new TPoint(x, y));
            }
            d = dist - walked + d;
        }

        // When the walk produces one sample fewer than num, the last input point is appended to
        // finish the path.
        if (num - 1 == result.size()) {
            result.add(points.get(points.size() - 1));
        }

        Log.v("yangzc", "resamples: " + result.size());
        // Any count other than num, or the single start point of a zero-length path, raises an
        // exception.
        if (result.size() != 1 && result.size() != num) {
            throw new RuntimeException("");
        }

        return result;
    }

    /**
     * 求所有点构成的总的路径长度
     */
    public static double getPathLength(List<TPoint> points) {
        // Sum of consecutive point distances; 0 for lists of fewer than two points.
        double d = 0;
        for (int i = 1; i < points.size(); i++) {
            d += points.get(i - 1).distance(points.get(i));
        }
        return d;
    }

    public static double getDiagonal(List<TPoint> points) {
        RectF box = getBoundBox(points);
        return Math.sqrt(box.height() * box.height() + box.width() * box.width());
    }

    public static TPoint getCenterPoint(List<TPoint> points) {
        RectF box = getBoundBox(points);
        return new TPoint(box.centerX(), box.centerY());
    }

    /**
     * 此方法用于抽取keypoint, threshold,用于过滤角度, 偏离直线的角度小于threshold的点将被过滤掉.
     */
    public static List<TPoint> removePointByThresholdAngle(List<TPoint> points, int threshold) {
        // Removes one point per pass and recomputes, because removing a point changes its
        // neighbours' angles. The list itself is modified and returned. Its first and last points
        // are never removed, since getSmallestAngle only considers interior points.
        TPoint point = getSmallestAngle(points, threshold);
        while (point != null) {
            points.remove(point);
            point = getSmallestAngle(points, threshold);
        }
        return points;
    }

	/* 
	 * transform
	 *              | cos? -sin?|
	 *		[x1,y1]=[x,y]*|		  |
	 *				    |sin? cos?|
	 *  
	 *       [x1,y1]: new point after rotating
	 *        [x,y]: the old point before rotating
	 *       center: the center point of the rotation
	 *        angle: the angle you want to rotate, by radian
	 *  
	 * getting the formula above we have:
	 * 		 x1 = (x - center.x) * cos?　- (y  - center.y) * sin? + center.x
	 * 		 y1 = (y - center.y) * cos?　+ (x  - center.x) * sin　+ center.y
	 *   
	 */

    public static List<TPoint> rotate(List<TPoint> points, TPoint center, float angle) {
        // Leaves the input points untouched and returns new ones.
        return rotate(points, center, angle, false);
    }

    /**
     * @param points 待旋转的点集
     * @param center 旋转的中心点
     * @param angle  旋转角度. (弧度)
     * @param inner  是否在原对象数据上进行修改.
     * @return 旋转后的点集
     */
    public static List<TPoint> rotate(List<TPoint> points, TPoint center, float angle, boolean inner) {
        // result is created lazily, so an empty input with inner false returns null.
        List<TPoint> result = null;
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        TPoint temp;
        for (int i = 0; i < points.size(); i++) {
            temp = points.get(i);
            // the transform formula
            float x = (float) ((temp.x - center.x) * cos - (temp.y - center.y) * sin + center.x);
            float y = (float) ((temp.x - center.x) * sin + (temp.y - center.y) * cos + center.y);
            // With inner set, the existing TPoint objects are overwritten, so every list or
            // Polyline holding them sees the rotated coordinates.
            if (inner) {
                temp.x = x;
                temp.y = y;
            } else {
                if (result == null) {
                    result = new ArrayList<TPoint>();
                }
                result.add(new TPoint(x, y));
            }
        }

        return inner ? points : result;
    }

    public static List<Integer> douglasPeukcerReducer(List<TPoint> points, double tolerance) {
        // One flag per point; a set flag keeps that point. At least one point is required, since
        // the last index is points.size() - 1.
        boolean[] markers = new boolean[points.size()];
        for (int i = 0; i < markers.length - 1; i++) {
            markers[i] = false;
        }

        // The endpoints are always kept; the recursion then marks interior points.
        markers[0] = true;
        markers[points.size() - 1] = true;
        douglasPeukcerReducerImpl(points, markers, tolerance, 0, points.size() - 1);

        // Marked indexes are collected in ascending order, the form taken by Polyline(Gesture,
        // List<Integer>).
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < markers.length; i++) {
            if (markers[i]) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    private static void douglasPeukcerReducerImpl(List<TPoint> points, boolean[] markers, double tolerance,
            int startIndex, int endIndex) {
        // A range with no interior points needs no work.
        if (startIndex + 1 < endIndex) {
            TPoint startPoint = points.get(startIndex);
            TPoint endPoint = points.get(endIndex);

            double dist = 0;
            int index = 0;
            // Finds the interior point farthest from the chord between start and end. If no
            // distance exceeds 0, dist stays 0.
            for (int i = startIndex + 1; i < endIndex; i++) {
                TPoint point = points.get(i);
                double distance = getDouglasPeukcerDistance(point, startPoint, endPoint);
                if (distance > dist) {
                    index = i;
                    dist = distance;
                }
            }

            // A point farther than tolerance splits the range, and both halves are simplified
            // recursively; otherwise every interior point in the range stays unmarked.
            if (dist > tolerance) {
                markers[index] = true;
                douglasPeukcerReducerImpl(points, markers, tolerance, startIndex, index);
                douglasPeukcerReducerImpl(points, markers, tolerance, index, endIndex);
            }
        }
    }

    /**
     * Perpendicular distance from point to the line through start and end, computed as twice the
     * triangle area over the base length. Example: start (0,0), end (4,0), point (2,3) give area
     * 6, base 4 and distance 3. When start and end are identical, the plain distance is used
     * instead.
     */
    private static double getDouglasPeukcerDistance(TPoint point, TPoint startPoint, TPoint endPoint) {
        if (startPoint.x == endPoint.x && startPoint.y == endPoint.y) {
            return startPoint.distance(point);
        } else {
            // calculate area from coordinates (Gauss)
            double area = Math.abs((1.0 * startPoint.y * endPoint.x + 1.0 * endPoint.y * point.x + 1.0 * point.y
                    * startPoint.x - 1.0 * endPoint.y * startPoint.x - 1.0 * point.y * endPoint.x - 1.0 * startPoint.y
                    * point.x) / 2.0);
            // calculate distance of two points
            double distance = Math.hypot(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
            return 2.0 * area / distance;
        }
    }

    /**
     * Symmetric form: the larger of the two directed distances, so a point in either list lying
     * far from the other list dominates.
     */
    public static float hausdorffDistance(List<TPoint> points1, List<TPoint> points2) {
        double distance = Math.max(hausdorffDistanceBetween(points1, points2),
                hausdorffDistanceBetween(points2, points1));
        return (float) distance;
    }

    /**
     * For each point of p1, find its nearest point in p2, then take the largest of those nearest
     * distances. An empty p1 gives 0; an empty p2 leaves each nearest distance at Float.MAX_VALUE.
     */
    private static double hausdorffDistanceBetween(List<TPoint> p1, List<TPoint> p2) {
        double maxDistance = 0.0d;
        double maxPointDistance;
        for (int i = 0; i < p1.size(); i++) {
            maxPointDistance = Float.MAX_VALUE;
            for (int j = 0; j < p2.size(); j++) {
                double distance = p1.get(i).distance(p2.get(j));
                if (distance < maxPointDistance) {
                    maxPointDistance = distance;
                }
            }

            if (maxPointDistance > maxDistance) {
                maxDistance = maxPointDistance;
            }
        }
        return maxDistance;
    }

    public static List<TPoint> getValidCtrlPointCnt(List<TPoint> points, double threshold) {
        List<TPoint> list = new ArrayList<TPoint>();
        TPoint tempPoint = points.get(0);
        list.add(tempPoint);
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i).distance(tempPoint) > (SQUARE * threshold)) {
            }
        }
        return list;
    }

    // 校正控制点
    public static List<TPoint> beRegular(List<TPoint> points, int directions) {
        // Snaps the turn at each interior point to a multiple of 360 / directions degrees by
        // rotating the following point about it. Lists of fewer than three points are returned
        // unchanged.
        if (points != null && points.size() >= 3) {
            float step = 360f / directions;
            float x;
            for (int i = 1; i < points.size() - 1; i++) {
                // Remainder of the turn angle modulo step, folded into (-step/2, step/2] to give
                // the offset from the nearest multiple. Example with 8 directions (step 45): an
                // angle of 100 gives 10, and an angle of 80 gives 35, then -10.
                x = (float) (getAngle(points.get(i - 1), points.get(i + 1), points.get(i)) % step);
                if (x > step / 2) {
                    x -= step;
                }

                TPoint prev = points.get(i - 1);
                TPoint next = points.get(i + 1);
                TPoint vertex = points.get(i);
                // The sign of the cross product of the two edges tells which side next lies on,
                // and the rotation direction is flipped to match.
                if ((prev.x - vertex.x) * (next.y - vertex.y) - (prev.y - vertex.y) * (next.x - vertex.x) > 0) {
                    x = -x;
                }

                if (x != 0) {
                    // Only point i + 1 is rotated, in place, about point i. The next iteration
                    // measures its vertex using that moved point, so corrections carry along the
                    // path.
                    rotate(points.subList(i + 1, i + 2), points.get(i), (float) Math.toRadians(x), true);
                }
            }
        }
        return points;
    }

}
