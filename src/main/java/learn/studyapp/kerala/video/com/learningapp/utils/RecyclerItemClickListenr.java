/*
 * Turns raw touches on a RecyclerView into row taps and long presses for one listener. The
 * GestureDetector sees each event the list passes through onInterceptTouchEvent. A tap is reported
 * there, once the detector says the finger has lifted from a tap. A long press is reported from
 * inside the detector's callback, which finds the row from the event's coordinates. Interception
 * always returns false, so the list and the row's own views keep handling touches as usual.
 */
package learn.studyapp.kerala.video.com.learningapp.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Reports taps and long presses on a RecyclerView's rows, with the row's view and position. */
public class RecyclerItemClickListenr implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector detector;

    /**
     * recyclerView is captured by the gesture listener because detector callbacks get only the
     * event, not the view under it.
     */
    public RecyclerItemClickListenr(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes detector.onTouchEvent answer true for the up event that
                // ends a tap, so a click is not reported on press or scroll.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemClickListenr.this.listener != null) {
                    RecyclerItemClickListenr.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed an event only when a row lies under it and a listener is set,
        // because of the short-circuit order.
        if (child != null && listener != null && detector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // the row's own views still get the tap
        return false;
    }

    /**
     * Left empty: interception never returns true, so the list never routes a gesture here.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
