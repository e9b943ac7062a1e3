/*
 * Shows a list of names as item_flow cells, and only the cell whose index equals the stored index
 * is painted in the accent colour. The index starts at -1, so nothing is highlighted until setPos
 * is called.
 */
package net.obdatix.obdatix.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.obdatix.obdatix.R;

/**
 * One cell per name. The cell at setPos is highlighted; clicks come from the caller's
 * RecyclerItemClickListener.
 */
public class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.ViewHolder> {

    private List<String> names;
    /**
     * -1 matches no adapter position; any other out-of-range value behaves the same way.
     */
    private int pos = -1;

    public NormalRecyclerViewAdapter(List<String> names) {
        this.names = names;
    }

    public void setPos(int pos) {
        // Only stores the index. The old and the new cell repaint only after the caller notifies
        // the adapter, for example with notifyDataSetChanged.
        this.pos = pos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Text and background are both set on every bind, because a recycled cell keeps what its
        // previous row gave it. The transparent branch is what clears an old highlight.
        holder.tvFlowName.setText(names.get(position));
        // item_flow has no selected state of its own, so the chosen cell gets the accent colour.
        holder.itemView.setBackgroundColor(position == pos
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFlowName;

        public ViewHolder(View view) {
            super(view);
            tvFlowName = (TextView) view.findViewById(R.id.tv_flow_name);
        }
    }
}
