package com.unity3d.player.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.unity3d.player.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The battle result list: rank from 1 in list order, name, gems won and avatar.
 */
public class BattleRoyaleResultAdapter extends RecyclerView.Adapter<BattleRoyaleResultAdapter.LeaderHolder> {
    List<UserModelBattle> playerList;
    private Context mContext;

    public BattleRoyaleResultAdapter(List<UserModelBattle> players_list, Context ctx) {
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
        return playerList == null ? 0 : playerList.size();
    }

    @Override
    public void onBindViewHolder(LeaderHolder holder, final int position) {
        UserModelBattle userModelBattle = playerList.get(position);

        holder.name.setText(userModelBattle.getName());
        holder.position.setText(position + 1 + "");
        holder.score.setText(userModelBattle.getAmount());

        if (!userModelBattle.getImage().equals("default")) {
            Picasso.get().load(userModelBattle.getImage()).centerCrop().fit()
                    .into(holder.image);
        } else {
            Picasso.get().load(R.drawable.default_avater)
                    .into(holder.image);
        }

        if (position == getItemCount() - 1) {
            holder.bottomBorder.setVisibility(View.GONE);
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
