/*
 * Lists gift rewards in a RecyclerView and runs their claim flow through a Firebase callable
 * function. Each row is unlocked only when the user's game-play count reaches the gift's
 * requirement. Tapping an unlocked row opens a bottom sheet through openClaimSheet with status
 * "Initiative". Confirming waits one second, then claimTopUp sends the claim through requestClaim.
 * On a non-error reply, the sheet reopens with the server's status and a cleared docId. The fields
 * docId, giftData and progressDialog are shared across these calls, so a claim's result depends on
 * what earlier sheets left in them.
 */
package com.cydator.gorush.giftbox.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.gorush.MainActivity;
import com.cydator.gorush.R;
import com.cydator.gorush.SplashScreen;
import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.model.UserModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GiftBoxAdapter extends RecyclerView.Adapter<GiftBoxAdapter.ContactHolder> {
    private Context mContext;
    List<GiftBoxModel> giftBoxList;
    UserModel userData;
    private boolean clicked = false;
    /**
     * When true, unlocked rows show an expiry date instead of a gem comparison, and claims are
     * sent with claimType "own" instead of "all".
     */
    private boolean isOwn;
    /**
     * Created once in the constructor and reused for every claim: shown when a confirm is tapped,
     * and dismissed in both the success and failure listeners.
     */
    ProgressDialog progressDialog;
    private FirebaseFunctions mFunctions;
    /**
     * docId is read by the row click listener at tap time, not at bind time, and is set to ""
     * after a successful claim.
     */
    String docId, transactionId;

    public GiftBoxAdapter(List<GiftBoxModel> list, Context context,UserModel userData, boolean isOwn, String docId, String transactionId) {
        giftBoxList = list;
        mContext = context;
        this.userData = userData;
        this.isOwn = isOwn;
        this.progressDialog = Common.progress(mContext);

        // The callable "requestClaim" is resolved in the asia-south1 region, so the function must
        // be deployed there.
        this.mFunctions = FirebaseFunctions.getInstance("asia-south1");
        this.docId = docId;
        this.transactionId = transactionId;

    }



    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.single_redeem_layout, viewGroup, false);
        return new ContactHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than throwing.
        return giftBoxList == null ? 0 : giftBoxList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder viewHolder, int position) {
        GiftBoxModel data;
        data = giftBoxList.get(position);

        viewHolder.time.setText("" + data.getTime());
        // Rows are recycled, so every branch sets lock visibility, claim text visibility and the
        // enabled state. For example, a gift needing 5 plays and a user with 3 gets a locked row
        // reading "Play 5 Battle to Unlock".
        if(data.getGamePlay() <= userData.getGamePlay()){
            viewHolder.lock.setVisibility(View.GONE);
            viewHolder.claimTxt.setVisibility(View.VISIBLE);
            viewHolder.claim.setEnabled(true);
            if(!isOwn) {
                if (data.getGems() <= userData.getGems()) {
                    viewHolder.time.setText("You can claim this gift");
                } else {
                    // For example, a gift of 50 gems and a user holding 30 shows "You need 20
                    // gems"; the claim button stays enabled in this branch.
                    viewHolder.time.setText("You need " + (data.getGems() - userData.getGems()) + " gems");
                }
            }else{
                // getTime() is read as epoch milliseconds and shown in the device locale as day,
                // short month and two-digit year.
                Date date = new Date(data.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yy", Locale.getDefault());
                String dateStr = sdf.format(date);
                viewHolder.time.setText("Expiry Date: "+dateStr);
            }
        }else{
            viewHolder.lock.setVisibility(View.VISIBLE);
            viewHolder.claimTxt.setVisibility(View.GONE);
            viewHolder.claim.setEnabled(false);
            viewHolder.time.setText("Play "+ data.getGamePlay() + " Battle to Unlock");
        }
        viewHolder.title.setText(""+data.getTitle());
        viewHolder.gems.setText(data.getGems()+" gems");
        viewHolder.claim.setOnClickListener(view -> {
            // Status "Initiative" combined with a non-empty docId is the only case in which the
            // sheet's confirm button starts enabled.
            openClaimSheet(userData, data, transactionId, docId, "Initiative");
        });


    }

    /**
     * Sends one claim and handles the reply. It dismisses the progress dialog first, then either
     * reports an error, restarts the app at SplashScreen, or reopens the claim sheet with the
     * returned status.
     */
    private void claimTopUp(String docId, String transactionId, String claimId, String claimType){

        requestClaim(docId, transactionId, claimId, claimType)
                .addOnSuccessListener(result -> {

                    if (progressDialog != null && mContext != null){
                        progressDialog.dismiss();
                    }
                    // The callable's reply map is expected to carry "status" and "message" string
                    // entries.
                    String status = (String) result.get("status");
                    String message = (String) result.get("message");

                    if(status.equals("error")){
                        // "server_down" starts SplashScreen, then finishes the current screen.
                        // This needs mContext to be an Activity, and MainActivity is finished too
                        // if its static reference is set.
                        if(message.equals("server_down")){
                            mContext.startActivity(new Intent(mContext, SplashScreen.class));
                            ((Activity)mContext).finish();
                            if(MainActivity.mainActivity!=null)MainActivity.mainActivity.finish();
                        }else{
                            Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // With docId cleared, the reopened sheet keeps confirm disabled and shows
                        // "Please wait...". Later row taps also pass "", so their sheets open
                        // disabled as well.
                        this.docId = "";
                        // giftData is the gift most recently passed to openClaimSheet, recorded
                        // there before the sheet was built.
                        openClaimSheet(userData, giftData, transactionId, this.docId, status);
                    }
                })
                .addOnFailureListener(e -> {
                     // This also catches a failed call rethrown by getResult() inside the
                     // continuation in requestClaim.
                     if (progressDialog != null && mContext != null){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext,"Please try again later",Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Builds the request payload, calls the callable function, and converts its result into a
     * plain map. The map holds an "apiMd5" value taken from ApiUrl.getSignInfoNew for "MD5", the
     * transaction and document ids, the gift id and the claim type.
     */
    private Task<Map<String, Object>> requestClaim(String docId, String transactionId, String claimId, String claimType) {


        Map<String, Object> data = new HashMap<>();
        data.put("apiMd5", ApiUrl.getSignInfoNew("MD5", mContext));
        data.put("transactionId", transactionId);
        data.put("docId", docId);
        data.put("claimId", claimId);
        data.put("claimType", claimType);


        return mFunctions
                .getHttpsCallable("requestClaim")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        return result;
                    }
                });
    }


    /**
     * Looks up each row's views once so binding only sets text, visibility and the enabled state.
     */
    public class ContactHolder extends RecyclerView.ViewHolder {

        private TextView title, time, gems, claimTxt;
        private ImageView lock;
        CardView claim;

        public ContactHolder(@NonNull final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            gems = itemView.findViewById(R.id.gems);
            claimTxt = itemView.findViewById(R.id.claim_txt);
            lock = itemView.findViewById(R.id.claim_lock);

            claim = itemView.findViewById(R.id.claim);
            // Claim stays disabled until onBindViewHolder decides whether the row is unlocked.
            claim.setEnabled(false);
        }
    }

    /**
     * Kept so that claimTopUp's success path can reopen the sheet for the same gift.
     */
    private GiftBoxModel giftData;
    /**
     * Builds a new bottom sheet on every call, filling it with the gift title, gem count,
     * transaction id, status and the user's phone number.
     */
    private void openClaimSheet(UserModel model, GiftBoxModel giftBoxModel, String id, String docId, String status) {
        this.giftData = giftBoxModel;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(R.layout.claim_bottom_sheet);
        TextView confirmTxt = bottomSheetDialog.findViewById(R.id.confirm_txt);
        CardView confirm = bottomSheetDialog.findViewById(R.id.confirm);
        confirm.setEnabled(false);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        TextView gems = bottomSheetDialog.findViewById(R.id.gems);
        TextView transactionId = bottomSheetDialog.findViewById(R.id.transaction_id);
        TextView statusTxt = bottomSheetDialog.findViewById(R.id.status);
        TextInputLayout phoneLayout = bottomSheetDialog.findViewById(R.id.phone_number);
        ShimmerFrameLayout loading = bottomSheetDialog.findViewById(R.id.loading);
        LinearLayout mainView = bottomSheetDialog.findViewById(R.id.main_view);

        if(!status.equals("Initiative") || docId.equals("")){
            confirmTxt.setText("Please wait...");
        }else{
            confirm.setEnabled(true);
        }
        // The main view stays hidden behind a shimmer for a fixed 1000 ms. The delay is not tied
        // to any loading step.
        mainView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loading.stopShimmer();
                loading.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
            }
        },1000);
        statusTxt.setText(status);
        transactionId.setText("TrnxId: "+id);
        phoneLayout.getEditText().setText(model.getPhone());
        title.setText(giftBoxModel.getTitle());
        gems.setText(giftBoxModel.getGems()+" Gems");
        confirm.setOnClickListener(view -> {
            // Disabling confirm before the delayed work keeps repeated taps from sending the same
            // claim more than once.
            confirm.setEnabled(false);
            if (progressDialog != null) {
                progressDialog.show();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomSheetDialog.dismiss();
                    String claimType = "all";
                    if(isOwn){
                        claimType = "own";
                    }
                    // docId and id here are this sheet's parameters, not the adapter fields, so
                    // they keep the values the sheet was opened with.
                    claimTopUp(docId, id, giftBoxModel.getId(), claimType);
                }
            },1000);
        });

        bottomSheetDialog.show();

    }

}
