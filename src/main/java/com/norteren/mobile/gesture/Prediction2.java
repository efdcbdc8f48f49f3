package com.norteren.mobile.gesture;

/**
 * Utility class for a prediction result returned by a
 * {@link FeatureStore#recognize(android.gesture.Gesture)} query.
 *
 */
public class Prediction2 {

    /**
     * The name of the gesture.
     */
    public final String name;

    /**
     * The score of this gesture in the prediction.
     */
    public double score;

    /**
     * Creates a new prediction.
     * @param gestureName name
     * @param s score
     */
    public Prediction2(String gestureName, double s) {
        name = gestureName;
        score = s;
    }

    /**
     * Returns only the name, so any string display of a prediction shows the gesture name without
     * its score.
     */
    @Override
    public String toString() {
        return name;
    }
}
