/*
 * Shows a fixed five-row menu whose icons and labels come from the entries DBManager.queryPosition
 * returns, in reverse order, each with the same right chevron. Every bind reloads all five entries
 * from the database into rImage and rName, then fills the row at the given position. A click
 * reports the position and that row's label to the MoreItemListener.
 */
package net.obdatix.obdatix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.listener.MoreItemListener;
import net.obdatix.obdatix.util.ImageResUtil;

public class MoreItemAdapter extends RecyclerView.Adapter<MoreItemAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private MoreItemListener itemListener;

    /**
     * Filled again on every bind; rName's length of 5 also sets the row count.
     */
    private int[] rImage = new int[5];
    private String[] rName = new String[5];
    /**
     * One chevron per row, so its length must match rName.
     */
    private int[] rImageRight = {
            R.drawable.ic_chevron_right_black_36dp,
            R.drawable.ic_chevron_right_black_36dp,
            R.drawable.ic_chevron_right_black_36dp,
            R.drawable.ic_chevron_right_black_36dp,
            R.drawable.ic_chevron_right_black_36dp
    };

    private DBManager dbManager;

    public MoreItemAdapter(Context context, MoreItemListener listener) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.itemListener = listener;
    }

    @NonNull
    @Override
    public MoreItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.item_more, parent, false);
        return new MoreItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreItemAdapter.ViewHolder viewHolder, final int position) {
        // A new DBManager on each bind means each row reads the database's current contents.
        dbManager = new DBManager(mContext);

        // 数据库中的条目按倒序填充
        for (int i = 0; i < 5; i++) {
            // Example: i 0 takes entry 4 and i 4 takes entry 0, so the last stored entry is the
            // top row; queryPosition must return at least five entries or get(4-i) throws.
            // ImageResUtil.getAppIconId turns the stored drawable value into the id used by
            // setImageResource.
            rImage[i] = ImageResUtil.getAppIconId(dbManager.queryPosition().get(4-i).getDrawable());

            rName[i] = dbManager.queryPosition().get(4-i).getText();

        }

        viewHolder.textView.setTextColor(Color.BLACK);
        viewHolder.textView.setText(rName[position]);
        viewHolder.ivImage.setImageResource(rImage[position]);
        viewHolder.ivRImage.setImageResource(rImageRight[position]);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // ItemClick gets the position first, then getItemName gets the position with
                    // the label just shown.
                    itemListener.ItemClick(position);
                    itemListener.getItemName(position, rName[position]);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always 5, the array length, whatever the database holds.
        return rName.length;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView ivImage;
        AppCompatImageView ivRImage;
        AppCompatTextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_more);
            ivRImage = itemView.findViewById(R.id.iv_right_more);
            textView = itemView.findViewById(R.id.tv_more);
        }
    }
}
