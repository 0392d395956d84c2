package app.trafficlight;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import se.nornevan.software.trafficbuilder.GameSettings;

/**
 * Static utility class offering common geometrical operations.
 */
public abstract class GeometryUtils {

	public static final Vector2 scratchOut = new Vector2();
	
	/**
	 * Shared static scratch vectors. A result held in one, such as the return value of midpoint(),
	 * is overwritten by the next call that uses it. Only the synchronized methods guard against
	 * concurrent use.
	 */
	private static final Vector2 scratchB = new Vector2();
	private static final Vector2 scratchC = new Vector2();
	private static final Vector2 scratchD = new Vector2();
	private static final Vector2 scratchE = new Vector2();
	private static final Vector2 scratchF = new Vector2();
	private static final Vector2 scratchG = new Vector2();
	private static final Vector2 scratchH = new Vector2();
	private static final Vector2 scratchI = new Vector2();
	private static final Vector2 scratchJ = new Vector2();
	private static final Vector2 scratchK = new Vector2();
	private static final Vector2 scratchL = new Vector2();


	// The point is divided by the UI scale before it is tested against the table bounds.
	public static boolean tableContainsPoint(Table table, float x1, float y1, float tolerance) {
		// Example: with UI scale 2, the screen point (100, 60) is tested as (50, 30). Bounds are
		// strict and widened by tolerance on every side.
		float x = x1 / GameSettings.getInstance().getUiScale();
		float y = y1 / GameSettings.getInstance().getUiScale();
		return x + tolerance > table.getX() && x - tolerance < table.getX() + table.getWidth() &&
				y + tolerance > table.getY() && y - tolerance < table.getY() + table.getHeight();
	}

	/**
	 * Rescales against to the length of check and compares the components within an absolute 0.01.
	 * So opposite vectors fail, a zero-length check always passes, and longer vectors need a
	 * closer angle.
	 */
	private static boolean isSameDirection(Vector2 check, Vector2 against) {
		Vector2 normalizedAgainst = scratchB.set(against).setLength(check.len()); // Dont want to mess up 'against'-vector
		return isWithinTolerance(normalizedAgainst.x, check.x, 0.01f) &&
			   isWithinTolerance(normalizedAgainst.y, check.y, 0.01f);
	}

	/**
	 * Projects {@code subject} onto the {@code sourceLine}-ray.
	 *  
	 * @param subject a subjet vector
	 * @param sourceLineDirection directional vector of the projection source vector
	 * @param sourceLineOrigin origin of the projection source vector
	 * @param checkSameHalfspace ensure that the updated {@code subject} is in the same direction
	 */
	public static void snapToLine(Vector2 subject, Vector2 sourceLineDirection, Vector2 sourceLineOrigin, boolean checkSameHalfspace) {
		// The direction is copied into scratchD so the caller's vector is not passed to
		// projectOnto.
		Vector2 subjectToOrigin = scratchC.set(subject).sub(sourceLineOrigin);
		Vector2 sourceLine = scratchD.set(sourceLineDirection);
		Vector2 projection = scratchE;
		projectOnto(sourceLine, subjectToOrigin, projection);
		
		// projection is scratchE itself; adding the origin turns the projected offset back into a
		// point.
		subject.set(projection.add(sourceLineOrigin));
		
		// A projection that lands behind the origin is clamped to the origin. A projection exactly
		// on the origin passes.
		if (checkSameHalfspace) {
			subjectToOrigin = scratchC.set(subject).sub(sourceLineOrigin);
			sourceLine = scratchD.set(sourceLineDirection);

			if (!isSameDirection(subjectToOrigin, sourceLine)) {
				subject.set(sourceLineOrigin);
			}
		}
	}

	/**
	 * With both flags false, any crossing of the two infinite lines counts, however short the
	 * direction vectors are. Parallel lines return false.
	 */
	public static boolean segmentsIntersect(Vector2 out, Vector2 l1Dir, Vector2 l1Origin, Vector2 l2Dir, Vector2 l2Origin) {
		return segmentsIntersectSided(out, l1Dir, l1Origin, false, l2Dir, l2Origin, false);
	}
	
	/**
	 * Tests whether two segments intersect, and returns the point of intersection via {@code out}.
	 * 
	 * @param out a {@code Vector2} being returned the point of intersection
	 * @param l1Dir the direction parameter of segment 1
	 * @param l1Origin the starting point of segment 1
	 * @param l1Same true if segment 1 should be tested in the <code>l1Dir</code> direction only. 
	 * @param l2Dir the direction parameter of segment 2
	 * @param l2Origin the starting point of segment 2
	 * @param l2Same true if segment 2 should be tested in the <code>l2Dir</code> direction only.
	 * @return whether segments <code>l1</code> and <code>l2</code> intersect
	 */
	public static boolean segmentsIntersectSided(Vector2 out, Vector2 l1Dir, Vector2 l1Origin, boolean l1Same, Vector2 l2Dir, Vector2 l2Origin, boolean l2Same) {
		// The lines run through origin and origin + direction; the length of the direction never
		// bounds the test.
		boolean doesIntersect = linesIntersect(out, l1Origin.x, l1Origin.y, l1Origin.x + l1Dir.x, l1Origin.y + l1Dir.y, l2Origin.x, l2Origin.y, l2Origin.x + l2Dir.x, l2Origin.y + l2Dir.y);
		
		if (!doesIntersect) {
			return false;
		}
		
		// A sided test accepts only points ahead of the origin along the direction. The origin
		// itself passes.
		boolean l1Valid = !l1Same || isSameDirection(scratchC.set(out).sub(l1Origin), l1Dir);
		boolean l2Valid = !l2Same || isSameDirection(scratchD.set(out).sub(l2Origin), l2Dir);
		
		if (l1Valid && l2Valid) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Whether a turn between two fixed headings can be drawn through one control point: the two
	 * heading lines meet ahead of their origins (the sided test of segmentsIntersectSided), and the
	 * meeting point is written to {@code handle}. Otherwise RoadBuildState builds a cubic curve.
	 */
	public static boolean isReflexTurn(Vector2 handle, Vector2 l1Dir, Vector2 l1Origin, boolean l1Same, Vector2 l2Dir, Vector2 l2Origin, boolean l2Same) {
		return segmentsIntersectSided(handle, l1Dir, l1Origin, l1Same, l2Dir, l2Origin, l2Same);
	}

	/**
	 * True if float {@code f} is close to {@code center} within {@code delta}.
	 * 
	 * @param f the float to test
	 * @param center the value to test against
	 * @param delta tolerance in either direction
	 * @return true if {@code f} is close to {@code center}
	 */
	public static boolean isWithin(float f, float center, float delta) {
		// Strict on both sides, so a delta of 0 never matches.
		return f + delta > center && f - delta < center;
	}
	
	/**
	 * True if {@code subject} is close to {@code target} within {@code delta} on {@code x} and {@code y}.
	 * 
	 * @param subject the Vector2 to test
	 * @param target the Vector2 to test against
	 * @param delta tolerance in either direction
	 * @return true if both coordinates are within {@code delta}
	 */
	public static boolean isNear(Vector2 subject, Vector2 target, float delta) {
		return isWithin(subject.x, target.x, delta) && isWithin(subject.y, target.y, delta);
	}
	
	/**
	 * Returns the angle between two points in degrees, oriented towards the positive x-axis.
	 * 
	 * @param fromX x-coord of first point
	 * @param fromY y-coord of first point
	 * @param toX x-coord of second point
	 * @param toY y-coord of second point
	 * @return angle in degrees between points.
	 */
	public static float angleDegBetween(float fromX, float fromY, float toX, float toY) {
		// Vector2.angle() gives degrees in [0, 360), counterclockwise from +x. Coincident points
		// give 0.
		return scratchB.set(toX, toY).sub(fromX, fromY).angle();
	}
	
	/**
	 * Returns the angle between two points in degrees, oriented towards the positive x-axis.
	 * 
	 * @param from first point
	 * @param to second point
	 * @return angle in degrees between points.
	 */
	public static float angleDegBetween(Vector2 from, Vector2 to) {
		return scratchB.set(to).sub(from).angle();
	}
	
	/**
	 * @param fromAngleDeg the angle to rotate from
	 * @param toAngleDeg the angle to rotate to
	 * @return the oriented difference, wrapped by one full turn when it reaches 180 degrees in either direction.
	 */
	public static float shortestAngleDeg(float fromAngleDeg, float toAngleDeg) {
		// Wraps only once. Example: 350 to 10 gives -340, returned as 20. Exactly 180 becomes
		// -180. A difference of 540 or more stays outside (-180, 180); for example, 600 gives 240.
		float diff = toAngleDeg - fromAngleDeg;
		
		if (diff >= 180) {
			return diff - 360;
		} else if (diff <= -180) {
			return diff + 360;
		} else {
			return diff;
		}
	}
	
	/**
	 * @param fromAngleRad the angle to rotate from
	 * @param toAngleRad the angle to rotate to
	 * @return the oriented difference, wrapped by one full turn when it reaches PI in either direction.
	 */
	public static float shortestAngleRad(float fromAngleRad, float toAngleRad) {
		// The same single wrap in radians. A difference of PI becomes -PI.
		float diff = toAngleRad - fromAngleRad;
		
		if (diff >= Math.PI) {
			return (float) (diff - Math.PI*2);
		} else if (diff <= -Math.PI) {
			return (float) (diff + Math.PI*2);
		} else {
			return diff;
		}
	}

	/**
	 * Returns the angle between two points in radians, oriented towards the positive x-axis.
	 * 
	 * @param fromX x-coord of first point
	 * @param fromY y-coord of first point
	 * @param toX x-coord of second point
	 * @param toY y-coord of second point
	 * @return angle in radians between points.
	 */
	public static float angleRadBetween(float fromX, float fromY, float toX, float toY) {
		// angleRad() returns atan2 directly, so results lie roughly within -PI to PI, unlike the
		// degree version, which is shifted into [0, 360).
		return scratchB.set(toX, toY).sub(fromX, fromY).angleRad();
	}
	
	/**
	 * Returns the angle between two points in radians, oriented towards the positive x-axis.
	 * 
	 * @param from first point
	 * @param to second point
	 * @return angle in radians between points.
	 */
	public static float angleRadBetween(Vector2 from, Vector2 to) {
		return scratchB.set(to).sub(from).angleRad();
	}
	
	/**
	 * Simple helper to store the vector from {@code from} to {@code to} in {@code into}.
	 */
	public static void vectorFromTo(Vector2 from, Vector2 to, Vector2 into) {
		into.set(to).sub(from);
	}
	
	/**
	 * Returns the length of the segment between two points.
	 * 
	 * @param one segment endpoint A
	 * @param two segment endpoint B
	 * @return the length of the segment.
	 */
	public static float distance(Vector2 one, Vector2 two) {
		return one.dst(two);
	}

	/**
	 * Returns the midpoint between two points. The returned point is contained in a
	 * scratch area, so do not store the actual returned point.
	 * 
	 * @param one a point in 2D Cartesian space.
	 * @param two a point in 2D Cartesian space.
	 * @return the midpoint
	 */
	public static Vector2 midpoint(Vector2 one, Vector2 two) {
		// The returned vector is scratchC, which snapToLine, segmentsIntersectSided and the next
		// midpoint call overwrite.
		return midpointInto(one, two, scratchC);
	}
	
	/**
	 * Calculates midpoint into {@code into}.
	 * 
	 * @param one a point in 2D Cartesian space.
	 * @param two a point in 2D Cartesian space.
	 * @param into the Vector2 to return.
	 * @return the midpoint
	 */
	public static Vector2 midpointInto(Vector2 one, Vector2 two, Vector2 into) {
		// Computes (one - two) / 2 + two. into may be one but not two, since set(one) would
		// overwrite two before it is added back. Example: (4, 0) and (0, 2) give (2, 1).
		return into.set(one).sub(two).scl(0.5f).add(two);
	}
	
	/**
	 * Tests whether two line segments intersect, and if so returns the point of intersection
	 * in {@code out}. The segments are given by their starting and ending points.
	 * 
	 * @param out a Vector2 to store the intersection point of the lines.
	 * @param p1x1 x-coordinate of segment 1 start
	 * @param p1y1 y-coordinate of segment 1 start
	 * @param p1x2 x-coordinate of segment 1 end
	 * @param p1y2 y-coordinate of segment 1 end
	 * @param p2x1 x-coordinate of segment 2 start
	 * @param p2y1 y-coordinate of segment 2 start
	 * @param p2x2 x-coordinate of segment 2 end
	 * @param p2y2 y-coordinate of segment 2 end
	 * @return whether the segments intersect.
	 */
	public static synchronized boolean segmentIntersection(Vector2 out, float p1x1, float p1y1, float p1x2, float p1y2, float p2x1, float p2y1, float p2x2, float p2y2) {
		// Synchronized because scratchG to scratchJ are shared. isStraddling takes the same class
		// lock, which Java lets the same thread enter again.
		Vector2 l1a = scratchG.set(p1x1, p1y1);
		Vector2 l1b = scratchH.set(p1x2, p1y2);
		
		Vector2 l2a = scratchI.set(p2x1, p2y1);
		Vector2 l2b = scratchJ.set(p2x2, p2y2);
		
		
		boolean linesIntersect = Intersector.intersectLines(l1a, l1b, l2a, l2b, out);
		
		// The lines meet; the point must also lie within both segments
		if (linesIntersect) {
			// The line test comes first, then the segment bounds, with a 0.001 tolerance on each
			// axis, so touching endpoints count.
			if (isStraddling(l1a, l1b, out) && isStraddling(l2a, l2b, out)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public static boolean linesIntersect(Vector2 out, float l1x1, float l1y1, float l1x2, float l1y2, float l2x1, float l2y1, float l2x2, float l2y2) {
		return Intersector.intersectLines(l1x1, l1y1, l1x2, l1y2, l2x1, l2y1, l2x2, l2y2, out);
	}
	
	/**
	 * True unless {@code q} lies outside the segment sp-spn on the x or y axis, as seen from
	 * either endpoint. Components near zero are tolerated.
	 * 
	 * @param sp a starting point on the line segment
	 * @param spn an end point on the line segment
	 * @param q a point believed to lie on the segment
	 * @return true iff q lies between sp and spn on both axes
	 */
	public synchronized static boolean isStraddling(Vector2 sp, Vector2 spn, Vector2 q) {
		// scratchK is reused four times below. Each component is copied into a local before the
		// next set(), so those reads must stay in this order.
		Vector2 lineXY = scratchK.set(spn).sub(sp);
		float lineX = lineXY.x;
		float lineY = lineXY.y;
		
		Vector2 q1InSegment = scratchK.set(q).sub(sp);
		float q1dX = q1InSegment.x;
		float q1dY = q1InSegment.y;
		
		// Rejects q when it lies on the other side of sp from spn on an axis, unless either
		// component is within 0.001 of zero; this lets axis-aligned segments and endpoints
		// through. Example: with sp (0,0), spn (10,0) and q (12,0), q passes here but fails the
		// check from spn, where -10 and 2 differ in sign.
		if ((((lineX <= 0) != (q1dX <= 0)) && !isNearZero(lineX) && !isNearZero(q1dX)) || (((lineY <= 0) != (q1dY <= 0)) && !isNearZero(lineY) && !isNearZero(q1dY))) {
			return false;
		}
		
		// Same check from the other endpoint
		Vector2 lineYX = scratchK.set(sp).sub(spn);
		float line2X = lineYX.x;
		float line2Y = lineYX.y;
		
		Vector2 q2InSegment = scratchK.set(q).sub(spn);
		float q2dX = q2InSegment.x;
		float q2dY = q2InSegment.y;
		
		if ((((line2X <= 0) != (q2dX <= 0)) && !isNearZero(line2X) && !isNearZero(q2dX)) || (((line2Y <= 0) != (q2dY <= 0)) && !isNearZero(line2Y) && !isNearZero(q2dY))) {
			return false;
		}
		return true;
	}
	
	/**
	 * @param d the delta to test
	 * @return true iff {@code d} is close to zero (within 0.001)
	 */
	private static boolean isNearZero(float d) {
		// An absolute tolerance, independent of the segment's scale.
		return (d < 0.001f && d > -0.001f);
	}
	
	/**
	 * True iff {@code subject} differs from {@code target} by less than {@code delta} in both
	 * <code>x</code> and <code>y</code>.
	 * 
	 * @param subject tested value
	 * @param target true value
	 * @param delta the allowed difference
	 * @return true iff both coordinates differ by less than {@code delta}
	 */
	public static boolean isCloseTo(Vector2 subject, Vector2 target, float delta) {
		return Math.abs(subject.x - target.x) < delta &&
				Math.abs(subject.y - target.y) < delta;
	}
	
	private static boolean isWithinTolerance(float f, float t, float delta) {
		return (f + delta) > t &&
				(f - delta) < t;
	}
	
	/**
	 * Tests whether an oriented corner starting at the ray (<code>fa</code>, <code>fb</code>) ending at
	 * the ray (<code>ta</code>, <code>tb</code>) corresponds to a reflex turn.
	 * 
	 * @param fa the start point of the first ray.
	 * @param fb the end point of the first ray.
	 * @param ta the start point of the second ray.
	 * @param tb the end point of the second ray.
	 * @return whether the corner formed from (fa, fb) to (ta, tb) is a reflex corner.  
	 */
	public synchronized static boolean isReflexTurn(Vector2 fa, Vector2 fb, Vector2 ta, Vector2 tb) {
		// Synchronized for scratchL. Both angles lie in [0, 360), so adding 360 keeps the dividend
		// positive before %. The result is the clockwise turn from the first ray to the second,
		// and 180 or more counts as reflex. Example: 0 to 90 gives 270, reflex; 90 to 0 gives 90,
		// not reflex; parallel rays give 0.
		Vector2 fe = scratchL.set(fb).sub(fa);
		float fromAngleDeg = fe.angle();
		
		Vector2 te = scratchL.set(tb).sub(ta);
		float toAngleDeg = te.angle();
		
		if ((fromAngleDeg-toAngleDeg + 360) % 360 < 180) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Writes into {@code out} the projection of {@code subject} onto the line through the origin
	 * along {@code line}. {@code out} may be {@code line} itself.
	 */
	public static Vector2 projectOnto(Vector2 line, Vector2 subject, Vector2 out) {
		float scale = line.dot(subject) / line.len2();
		return out.set(line).scl(scale);
	}

	/**
	 * Projects {@code subject} onto the line along {@code line}; the result is written into and
	 * returned as {@code line}.
	 */
	public static Vector2 project(Vector2 line, Vector2 subject) {
		return projectOnto(line, subject, line);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Writes into {@code out} the sideways offset at a joint: the left normal of the heading
	 * {@code angle - halfTurn}, lengthened by 1 / cos(halfTurn) so that a strip offset by it keeps
	 * its width through the turn. With halfTurn 0 it is the unit normal of {@code angle}.
	 */
	public static Vector2 jointNormal(float angle, float halfTurn, Vector2 out) {
		float heading = angle - halfTurn;
		return out.set(-(float) Math.sin(heading), (float) Math.cos(heading)).scl(1f / (float) Math.cos(halfTurn));
	}

	/**
	 * The joint offset (see jointNormal) at {@code at} between the segments from {@code prev} and
	 * to {@code next}.
	 */
	public static Vector2 bisector(Vector2 prev, Vector2 at, Vector2 next, Vector2 out) {
		float in = scratchF.set(at).sub(prev).angleRad();
		float outAngle = scratchF.set(next).sub(at).angleRad();
		return jointNormal(in, (in - outAngle) / 2, out);
	}

	/**
	 * Fills points with samples of the cubic Bezier curve from (x0, y0) to (x3, y3) with control
	 * points (x1, y1) and (x2, y2). The first and last samples are the end points.
	 */
	public static void fillCubic(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float[][] points) {
		for (int i = 0; i < points.length; i++) {
			float t = points.length > 1 ? i / (float) (points.length - 1) : 0;
			float u = 1 - t;
			float a = u * u * u;
			float b = 3 * u * u * t;
			float c = 3 * u * t * t;
			float d = t * t * t;
			points[i][0] = a * x0 + b * x1 + c * x2 + d * x3;
			points[i][1] = a * y0 + b * y1 + c * y2 + d * y3;
		}
	}

	/**
	 * Fills points with samples of the quadratic Bezier curve from (x0, y0) to (x2, y2) with the
	 * control point (x1, y1). The first and last samples are the end points.
	 */
	public static void fillSpline(float x0, float y0, float x1, float y1, float x2, float y2, float[][] points) {
		for (int i = 0; i < points.length; i++) {
			float t = points.length > 1 ? i / (float) (points.length - 1) : 0;
			float u = 1 - t;
			points[i][0] = u * u * x0 + 2 * u * t * x1 + t * t * x2;
			points[i][1] = u * u * y0 + 2 * u * t * y1 + t * t * y2;
		}
	}

	/**
	 * Fills points evenly along the straight line from (x0, y0) to (x1, y1), end points included.
	 */
	public static void fillQuadratic(float x0, float y0, float x1, float y1, float[][] points) {
		fillSpline(x0, y0, (x0 + x1) / 2, (y0 + y1) / 2, x1, y1, points);
	}
}
