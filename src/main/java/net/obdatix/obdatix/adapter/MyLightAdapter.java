/*
 * Binds each DBMyLight in the list to an item_my_light row and passes taps and long presses to the
 * MyLightListener as adapter positions. onCreateViewHolder inflates a row, and its ViewHolder
 * looks up the three views once. onBindViewHolder then fills those views from the list entry at
 * the bound position. The list and what the RecyclerView was last notified of have to agree, or
 * positions will point at the wrong entries.
 */
package net.obdatix.obdatix.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBMyLight;
import net.obdatix.obdatix.listener.MyLightListener;
import net.obdatix.obdatix.util.StringUtil;

/**
 * One row per saved light: its logo, name and type (1 custom, 2 flow). The list is held by
 * reference, so the caller's in-place changes show after a notify call.
 */
public class MyLightAdapter extends RecyclerView.Adapter<MyLightAdapter.ViewHolder> {

    /**
     * getItemCount reads this list's size on every layout, so adding or removing entries without a
     * notify call makes the two disagree.
     */
    private List<DBMyLight> myLights;
    private MyLightListener listener;
    private Activity mActivity;

    public MyLightAdapter(List<DBMyLight> myLights, MyLightListener listener, Activity mActivity) {
        this.myLights = myLights;
        this.listener = listener;
        this.mActivity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_my_light, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DBMyLight myLight = myLights.get(position);
        // The logo is the PNG CustomLightActivity wrote; a light without one shows no image.
        String logo = myLight.getLogo();
        // BitmapFactory.decodeFile returns null for a file it cannot decode, so a missing or
        // broken file also leaves the image empty.
        holder.ivLogo.setImageBitmap(StringUtil.isEmpty(logo) ? null : BitmapFactory.decodeFile(logo));
        holder.tvName.setText(myLight.getLight_name());
        // Any type other than 1 is labelled as a flow group, not only 2.
        holder.tvType.setText(myLight.getLight_type() == 1 ? R.string.customlight : R.string.flowgroup);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind time, so it
                // follows moves made after binding. It can be RecyclerView.NO_POSITION (-1) while
                // an update is pending.
                listener.mylightClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.mylightLongClick(holder.getAdapterPosition());
                // Returning true consumes the long press, so the plain click listener does not
                // fire for it as well.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return myLights.size();
    }

    /**
     * Holds one row's views, so binding a recycled row needs no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivLogo;
        private TextView tvName;
        private TextView tvType;

        public ViewHolder(View view) {
            super(view);
            ivLogo = (ImageView) view.findViewById(R.id.iv_my_light_logo);
            tvName = (TextView) view.findViewById(R.id.tv_my_light_name);
            tvType = (TextView) view.findViewById(R.id.tv_my_light_type);
        }
    }
}
