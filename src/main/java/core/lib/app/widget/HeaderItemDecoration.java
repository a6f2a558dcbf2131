package core.lib.app.widget;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header layout above a list's first row, kept at the top while the list scrolls when it
 * is sticky.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    public final int layout;
    public final int height;
    public final boolean sticky;
    public View header;

    public HeaderItemDecoration(int layout, int height, boolean sticky) {
        this.layout = layout;
        this.height = height;
        this.sticky = sticky;
    }

    @Override
    public void getItemOffsets(@NonNull android.graphics.Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? height : 0;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (header == null) {
            header = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, parent.getWidth(), height);
        View first = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
        // a header that is not sticky scrolls away with the first row
        if (!sticky && first != null && parent.getChildAdapterPosition(first) != 0) {
            return;
        }
        float top = sticky || first == null || parent.getChildAdapterPosition(first) != 0 ? 0 : first.getTop() - height;
        canvas.save();
        canvas.translate(0, top);
        header.draw(canvas);
        canvas.restore();
    }
}
