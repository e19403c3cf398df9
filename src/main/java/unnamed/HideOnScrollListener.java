package unnamed;

import android.support.v7.widget.RecyclerView;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener{
	private int scrolledDistance = 0;
	private boolean visible = true;
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// Fires once scrolledDistance has passed 20 in the current direction, then resets the
		// count for the opposite direction.
		if (scrolledDistance > 20 && visible) {
			onHide();
			visible = false;
			scrolledDistance = 0;
		} else if (scrolledDistance < -20 && !visible) {
			onShow();
			visible = true;
			scrolledDistance = 0;
		}
		// Scrolling that agrees with the current state is ignored and never lowers
		// scrolledDistance.
		if ((visible && dy > 0) || (!visible && dy < 0)) {
			scrolledDistance += dy;
		}
	}
	public abstract void onHide();
	public abstract void onShow();
}
