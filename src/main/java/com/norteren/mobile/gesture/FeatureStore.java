/*
 * Matches a drawn Gesture against the first template of each entry in a GestureLibrary and ranks
 * the entry names by similarity. The constructor builds two flat feature tables once. The first
 * holds a 32-value point vector for each entry whose first template has one stroke. The second
 * holds a 200-value vector taken from a 32x32 bitmap for every entry. recognize1 scores input
 * against the first table by inverse angle and recognize2 against the second by inverse mean
 * squared difference, both sorted highest first; recognize keeps the recognize2 list only when its
 * top score reaches the threshold.
 */
package com.norteren.mobile.gesture;

import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureStroke;
import android.gesture.GestureUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class FeatureStore {
	private static final double PI = Math.PI;
	/**
	 * Angles the first sampled point is snapped to in getFeatureAndroid, in 45-degree steps of
	 * both signs.
	 */
	private static final double ORIENTATIONS[] = { 0, PI / 4, PI / 2, 3 * PI
			/ 4, PI, 0, -PI / 4, -PI / 2, -3 * PI / 4, -PI };

	/**
	 * Row i starts at i*200 and belongs to entrynames.get(i); singleVectors row i starts at i*32
	 * and belongs to singleNames.get(i).
	 */
	private double[] vectors;
	private double[] singleVectors;
	private GestureLibrary store;
	private ArrayList<String> singleNames = new ArrayList<String>();
	private ArrayList<String> entrynames = new ArrayList<String>();
	private int count, singleCount;
	/**
	 * Also used as the single-stroke row length, which fits because it equals
	 * 2*SINGLE_SAMPLE_SIZE, that is 16 x,y pairs.
	 */
	private final int bmpSize = 32;
	private final int SINGLE_SAMPLE_SIZE = 16;
	private final int MULTI_SAMPLE_SIZE = 200;
	private static final boolean NATIVE_LINK=false;
	private static final double LINE_THRESHOLD=20;

	private static final double SINGLE_RECOG_THRESHOLD = 3.5;
	/**
	 * Scores are inverted distances, so higher is better; 7 means a mean squared difference of at
	 * most 1/7.
	 */
	private static final double MULTI_RECOG_THRESHOLD = 7;

	public FeatureStore(GestureLibrary sStore) {
		this.store = sStore;
		Set<String> entryName = store.getGestureEntries();
		singleCount = 0;
		for (String tmp : entryName) {
			// Only an entry's first template decides its class and its features; an entry whose
			// first template has several strokes goes into the multi table only.
			if (store.getGestures(tmp).get(0)
					.getStrokesCount() == 1) {
				singleNames.add(tmp);
				singleCount++;
			}
			entrynames.add(tmp);
		}
		count = entrynames.size();
		singleVectors = new double[singleCount * SINGLE_SAMPLE_SIZE * 2];
		vectors = new double[count * MULTI_SAMPLE_SIZE];

		for (int i = 0; i < singleCount; i++) {
			Gesture gesture = store.getGestures(singleNames.get(i)).get(0);
			double[] tmp = getFeatureVector1(gesture);
			for (int j = 0; j < bmpSize; j++) {
				singleVectors[i * SINGLE_SAMPLE_SIZE * 2 + j] = tmp[j];
			}
		}
		for (int i = 0; i < count; i++) {
			Gesture gesture = store.getGestures(entrynames.get(i)).get(0);
			double[] tmp = getFeatureVector2(gesture);
			for (int j = 0; j < MULTI_SAMPLE_SIZE; j++) {
				vectors[i * MULTI_SAMPLE_SIZE + j] = tmp[j];
			}
		}
	}

	private native void getFeatureNative1(float[] src, int size, double[] vector);
	private native void getFeatureNative2(int[] src, int size, double[] vector);

	/**
	 * Fits y = kx + b by least squares, or x = ky + b when the x spread is zero (k forced to 10)
	 * or the slope exceeds 5 in magnitude, so steep strokes keep small residuals. The stroke is a
	 * line when the mean absolute residual is below 20; a multi-stroke gesture returns false.
	 */
	static public boolean isLine(Gesture gesture){
		if(gesture.getStrokesCount()==1){
			ArrayList<GestureStroke> strokes=gesture.getStrokes();
			GestureStroke stroke=strokes.get(0);
			float[] points=stroke.points;
			int count=points.length;
			int n=count/2;
			float sx=0,sy=0,sxy=0,sxx=0,syy=0;
			float error=0;
			// least-squares line fit over the stroke points
			for(int i=0;i<count;i=i+2){
				sx+=points[i];
				sy+=points[i+1];
				sxy+=points[i]*points[i+1];
				sxx+=points[i]*points[i];
				syy+=points[i+1]*points[i+1];
			}
			float k,b;
			if((n*sxx-sx*sx)==0){
				k=10;
			}else{
				k=(n*sxy-sx*sy)/(n*sxx-sx*sx);
			}
							
			if(Math.abs(k)>5){
				k=(n*sxy-sx*sy)/(n*syy-sy*sy);	
				b=sx/n-k*sy/n;
				for(int i=0;i<count;i=i+2){
					error+=Math.abs(points[i]-(k*points[i+1]+b));
				}
				error/=n;
			}else{
				b=sy/n-k*sx/n;
				for(int i=0;i<count;i=i+2){
					error+=Math.abs(points[i+1]-(k*points[i]+b));
				}
				error/=n;				
			}
			return (error<LINE_THRESHOLD);
		}
		return false;
	}
	/**
	 * a is the dot product and b the cross sum of paired x,y values, so atan(b/a) is the rotation
	 * that best aligns the two. With numOrientations 2, as recognize1 passes, the rotated branch
	 * always runs and s equals sin(angle). The result is 1/angle: a=1, b=0 gives Double.MAX_VALUE,
	 * and a=0 gives 2/PI.
	 */
	private double minimumCosineDistance(double[] vector1,
			double[] vector2, int numOrientations) {
		double angle, score, c, s, a = 0, b = 0;
		int len = vector1.length;

		for (int i = 0; i < len; i += 2) {
			a += vector1[i] * vector2[i] + vector1[i + 1] * vector2[i + 1];
			b += vector1[i] * vector2[i + 1] - vector1[i + 1] * vector2[i];
		}
		if (a != 0) {
			angle = Math.atan(b / a);
			if (numOrientations > 2 && Math.abs(angle) >= PI / numOrientations) {
				score = Math.acos(a);
			} else {
				c = Math.cos(angle);
				s = c * (b / a);
				score = Math.acos(a * c + b * s);
			}
		} else {
			score = PI / 2.0;
		}
		if (score == 0)
			score = Double.MAX_VALUE;
		else
			score = 1.0 / score;
		return score;
	}

	private double squaredEuclideanDistance(double[] v1, double[] v2,
			int length) {
		double squaredDistance = 0.0;
		for (int i = 0; i < length; i++) {
			squaredDistance += (v1[i] - v2[i]) * (v1[i] - v2[i]);
		}
		// Divides by MULTI_SAMPLE_SIZE whatever length is; a summed square of 14 gives 0.07 and a
		// score of about 14.3, which passes the threshold of 7.
		squaredDistance /= MULTI_SAMPLE_SIZE;
		if (squaredDistance == 0)
			squaredDistance = Double.MAX_VALUE;
		else
			squaredDistance = 1.0 / squaredDistance;
		return squaredDistance;
	}

	private double[] getFeatureVector1(Gesture gesture) {
		// Samples only the first stroke, as 16 points giving 32 interleaved x,y values.
		float[] pts = GestureUtils
				.temporalSampling(gesture.getStrokes().get(0),
						SINGLE_SAMPLE_SIZE);
		int size = pts.length;
		double[] vector = new double[size];
		getFeatureAndroid(pts,size,vector);				
		return vector;
	}

	private double[] getFeatureVector2(Gesture gesture) {
		double[] vector = new double[MULTI_SAMPLE_SIZE];
		for (int i = 0; i < MULTI_SAMPLE_SIZE; i++)
			vector[i] = 0.0;
		// Any positive bitmap cell becomes 255 and every other cell 0 before getFeatureJK reduces
		// the grid to 200 values.
		float[] bitmap = GestureUtils.spatialSampling(gesture, bmpSize, true);
		// Convert float type bitmap to int type
		int length = bmpSize * bmpSize;
		int[] bitmapInt = new int[length];
		for (int i = 0; i < length; i++) {
			if (bitmap[i] > 0) {
				bitmapInt[i] = 0x000000FF;
			} else {
				bitmapInt[i] = 0x00000000;
			}
		}
		getFeatureJK(bitmapInt,bmpSize,vector);
		return vector;
	}
	
	private void getFeatureAndroid(float[]src, int size, double[] vector) {
		for (int i = 0; i < size; i++) {
			vector[i] = (double) src[i];
		}
		double[] center=new double[2];
		GestureUtils2.computeCentroid(vector, center);
		// Starting from -orientation, which rotates the first point to 0, the loop keeps the
		// smallest move to any listed angle; orientation 0.9 picks PI/4, an adjustment of about
		// -0.115.
		double orientation = Math.atan2(vector[1] - center[1], vector[0] - center[0]);
		double adjustment = -orientation;
		int count=ORIENTATIONS.length;
		for (int i = 0; i < count; i++) {
			double delta = ORIENTATIONS[i] - orientation;
			if (Math.abs(delta) < Math.abs(adjustment)) {
				adjustment = delta;
			}
		}
		// The centre found before translation is the one subtracted, so the rotation that follows
		// turns the points about the origin.
		GestureUtils2.translate(vector, -center[0], -center[1]);
		GestureUtils2.rotate(vector, adjustment);
		GestureUtils2.normalizeVector(vector);
	}
	
	private void getFeatureJK(int[] src, int size, double[]vector){		
		// 625 is the 25x25 grid passed on the next line.
		int[] dstbuf=new int[625];
		GestureUtils2.normalizeMultiStroke(src, size, size, dstbuf, 25, 25);
		GestureUtils2.extractGradientFeature_int(dstbuf, 25, 25, vector);
	}

	public ArrayList<Prediction2> recognize1(Gesture gesture) {

		ArrayList<Prediction2> predictions = new ArrayList<Prediction2>();
		double[] featureVector = getFeatureVector1(gesture);
		// Scores every single-stroke entry even for a multi-stroke input, since only the first
		// stroke is sampled, and applies no threshold.
		for (int i = 0; i < singleCount; i++) {
			double[] vector2 = new double[bmpSize];
			for (int j = 0; j < bmpSize; j++) {
				vector2[j] = singleVectors[i * 2 * SINGLE_SAMPLE_SIZE + j];
			}
			double predict = minimumCosineDistance(featureVector, vector2, 2);
			String name = singleNames.get(i);
			predictions.add(new Prediction2(name, predict));
		}
		Collections.sort(predictions, sComparator);
		return predictions;
	}

	public ArrayList<Prediction2> recognize2(Gesture gesture) {
		ArrayList<Prediction2> predictions = new ArrayList<Prediction2>();
		double[] featureVector = getFeatureVector2(gesture);
		for (int i = 0; i < count; i++) {
			ArrayList<Gesture> gesturelist = store.getGestures(entrynames
					.get(i));
			// An entry whose list is now null or empty is skipped, though its precomputed row is
			// kept.
			if (gesturelist != null && !(gesturelist.isEmpty())) {
				double[] tVector = new double[MULTI_SAMPLE_SIZE];
				for (int j = 0; j < MULTI_SAMPLE_SIZE; j++)
					tVector[j] = vectors[i * MULTI_SAMPLE_SIZE + j];
				double predict = squaredEuclideanDistance(featureVector,
						tVector, MULTI_SAMPLE_SIZE);
				String name = entrynames.get(i);
				predictions.add(new Prediction2(name, predict));
			}
		}
		Collections.sort(predictions, sComparator);
		return predictions;
	}

	public ArrayList<Prediction2> recognize(Gesture gesture) {
		ArrayList<Prediction2> predictions = recognize2(gesture);
		// The negated test also rejects a NaN score. An empty store gives no match.
		if (predictions.isEmpty() || !(predictions.get(0).score >= MULTI_RECOG_THRESHOLD))
			predictions = null;
		return predictions;
	}

	private static final Comparator<Prediction2> sComparator = new Comparator<Prediction2>() {
		@Override
		public int compare(Prediction2 object1, Prediction2 object2) {
			double score1 = object1.score;
			double score2 = object2.score;
			// Sorts in descending order of score; a NaN score compares equal to everything.
			return score1 > score2 ? -1 : score1 < score2 ? 1 : 0;
		}
	};
}
