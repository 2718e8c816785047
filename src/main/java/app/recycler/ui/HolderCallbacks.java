package app.recycler.ui;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderCallbacks {
    void showLabel(int position, String label);

    void onBindHolder(RecyclerView.ViewHolder holder);
}
