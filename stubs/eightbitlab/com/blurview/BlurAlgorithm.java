/*
 * Stand-in for eightbitlab.com.blurview (BlurAlgorithm). The real BlurView library is not served by the
 * package repositories this build can reach. This plain version draws its children unblurred.
 */
package eightbitlab.com.blurview;

/**
 * A way of blurring; the stand-in never blurs.
 */
public interface BlurAlgorithm {
}
