/*
 * Spaces RecyclerView items vertically by one itemSpacing dimension. The first item gets it above
 * and below, every other item only below, so the gaps between items and at both ends are equal.
 */
package com.welsania.p2p.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsania.p2p.DimenRes;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view without an adapter position yields NO_POSITION (-1) and gets only bottom spacing.
        int position = parent.getChildAdapterPosition(view);
        int space = parent.getContext().getResources().getDimensionPixelSize(DimenRes.itemSpacing);
        if (position == 0) {
            // 第一个子项上下都留间距
            outRect.set(0, space, 0, space);
        } else {
            // 其他子项只留底部间距
            outRect.set(0, 0, 0, space);
        }
    }
}
