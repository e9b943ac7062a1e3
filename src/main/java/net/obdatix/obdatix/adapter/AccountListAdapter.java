/*
 * RecyclerView adapter that shows one row per bound user, each showing that user's email. A tap on
 * the email view is forwarded to AccountListener with the row position.
 */
package net.obdatix.obdatix.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BeanBindUser;
import net.obdatix.obdatix.listener.AccountListener;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.ViewHolder> {

    private List<BeanBindUser> beanBindUsers;
    private AccountListener accountListener;

    /**
     * The list is kept by reference and must be non-null; the row count follows its current size,
     * and changes appear only after the RecyclerView is notified.
     */
    public AccountListAdapter(AccountListener accountListener, List<BeanBindUser> beanBindUsers) {
        this.accountListener = accountListener;
        this.beanBindUsers = beanBindUsers;
    }

    @Override
    public AccountListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AccountListAdapter.ViewHolder holder, final int position) {
        holder.item_account_email.setText(beanBindUsers.get(position).getEmail());
        holder.item_account_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListener != null) {
                    accountListener.onAccountClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanBindUsers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView item_account_email;
        public ViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain item_account_email as an AppCompatTextView, or this cast
            // fails.
            item_account_email = (AppCompatTextView) itemView.findViewById(R.id.item_account_email);
        }
    }
}
