/*
 * Shows a list of selectable profile pictures and lets the signed-in user pick one. Each row loads
 * its image URL with Picasso. Tapping a row writes that URL into the "image" field of the user's
 * document in the Firestore "account" collection. Only after that write succeeds does it close the
 * bottom sheet given to the constructor and call Setting.profileInfo().
 */
package com.cydator.gorush.setting.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.cydator.gorush.R;
import com.cydator.gorush.setting.Setting;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ContactHolder>
{
    /**
     * Backing list, read by position; a null list is treated as empty by getItemCount.
     */
    List<ImageModel> imageList;
    private Context mContext;
    /**
     * Optional sheet that hosts this list; the success handler checks it for null before
     * dismissing it.
     */
    private BottomSheetDialog bottomSheetDialog;
    public ProfileAdapter(List<ImageModel> imageList, Context mContext, BottomSheetDialog bottomSheetDialog)
    {
        this.imageList = imageList;
        this.mContext = mContext;
        this.bottomSheetDialog = bottomSheetDialog;
    }

    @Override
    public ContactHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_profile_image, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return imageList==null?0:imageList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileAdapter.ContactHolder holder, int position)
    {
        // The click listener below captures this model, so a recycled holder gets a new listener
        // with the URL of its new position on every bind.
        ImageModel imageModel=imageList.get(position);

        Picasso.get().load(imageModel.getImage()).into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                HashMap<String, Object> map=new HashMap<>();
                map.put("image", imageModel.getImage());

                // update() changes only the "image" key, leaving other fields of the document as
                // they are, and it fails instead of creating the document when none exists, which
                // ends in the toast below.
                FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getUid())
                        .update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        if (bottomSheetDialog!=null)
                        {
                            bottomSheetDialog.dismiss();
                        }
                        // Reached only after a confirmed write, and after the sheet has been
                        // dismissed.
                        Setting.profileInfo();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        Toast.makeText(mContext, "Something wrong. Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public class ContactHolder extends RecyclerView.ViewHolder
    {
        /**
         * The single view each row binds: the picture, which is also the tap target.
         */
        private ImageView image;

        public ContactHolder(View itemView)
        {
            super(itemView);
            image=itemView.findViewById(R.id.img);
        }
    }
}
