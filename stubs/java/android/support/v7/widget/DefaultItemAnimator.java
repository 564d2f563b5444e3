/*
 * Stand-in for DefaultItemAnimator of the v7 RecyclerView library (recyclerview-v7), which no registry serves
 * here. The app only sets it; the changes the app makes (notifyDataSetChanged) are not animated.
 */
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
