/*
 * Binds a list of UserModelLudo entries to rows of the single_ludo_result layout for the result
 * screen. The list is shown as given, in the order it arrives. Each row shows the 1-based
 * position, name, amount and avatar, and the last row hides its bottom divider.
 */
package com.cydator.gorush.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydator.gorush.R;
import com.cydator.gorush.game.model.UserModelLudo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LudoResultAdapter extends RecyclerView.Adapter<LudoResultAdapter.LeaderHolder> {
    List<UserModelLudo> playerList;
    private Context mContext;

    public LudoResultAdapter(List<UserModelLudo> players_list, Context ctx) {
        playerList = players_list;
        mContext = ctx;
    }

    @Override
    public LeaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_ludo_result, parent, false);
        return new LeaderHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return playerList == null ? 0 : playerList.size();
    }

    @Override
    public void onBindViewHolder(LeaderHolder holder, final int position) {
        UserModelLudo userModelLudo = playerList.get(position);

        holder.name.setText(userModelLudo.getName());
        // Position is the row index plus one, so the first entry shows 1.
        holder.position.setText(position + 1 + "");
        holder.score.setText(userModelLudo.getAmount());

        // The text default stands for no photo and loads the bundled avatar; any other value is
        // loaded as an image address, cropped to fill the view.
        if (!userModelLudo.getImage().equals("default")) {
            Picasso.get().load(userModelLudo.getImage()).centerCrop().fit()
                    .into(holder.image);
        } else {
            Picasso.get().load(R.drawable.default_avater)
                    .into(holder.image);
        }

        // Both branches set visibility because recycled holders keep the state of their previous
        // row; only the final row drops the divider.
        if (position == getItemCount() - 1) {
            holder.bottomBorder.setVisibility(View.GONE);
        } else {
            holder.bottomBorder.setVisibility(View.VISIBLE);
        }
    }

    public class LeaderHolder extends RecyclerView.ViewHolder{
        private TextView position, name,score;
        private CircleImageView image;
        private View bottomBorder;

        public LeaderHolder(View itemView) {
            super(itemView);

            position = itemView.findViewById(R.id.position);
            score = itemView.findViewById(R.id.score);
            name = itemView.findViewById(R.id.name);
            image = itemView.findViewById(R.id.image);
            bottomBorder = itemView.findViewById(R.id.bottom_view);

        }
    }
}
