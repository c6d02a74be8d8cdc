/*
 * Shows the signed-in user's gift screen, driven by a chain of Firestore callbacks. onCreate loads
 * the account document into a UserModel and then looks for a userGift entry of this uid whose
 * userStatus is "pending"; if one exists, the first match is shown in a claim sheet. Either way
 * getTransNumber then draws a 10-digit transaction id, retries until no userGift document uses it,
 * and reserves a fresh userGift document id. offerGift and allGift then each fill one RecyclerView
 * with enabled gifts sorted by "sort", and both adapters receive that same document id and
 * transaction id. Each list hides its shimmer placeholder one second after its query returns.
 */
package com.cydator.gorush.giftbox;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.cydator.gorush.R;
import com.cydator.gorush.giftbox.tool.GiftBoxAdapter;
import com.cydator.gorush.giftbox.tool.GiftBoxModel;
import com.cydator.gorush.giftbox.tool.GiftBoxTransaction;
import com.cydator.gorush.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Redeem extends AppCompatActivity {
    /**
     * ownOffer, ownTxt and ownLoading belong to the per-account gift list; allOffer, offerTxt and
     * allLoading belong to the shared list.
     */
    RecyclerView ownOffer,allOffer;
    TextView ownTxt,offerTxt;
    ShimmerFrameLayout ownLoading,allLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        ownOffer=findViewById(R.id.own_gift);
        allOffer=findViewById(R.id.all_gift);
        ownTxt=findViewById(R.id.own_gif_txt);
        offerTxt=findViewById(R.id.all_gif_txt);
        ownLoading=findViewById(R.id.own_gift_loading);
        allLoading=findViewById(R.id.all_gift_loading);

        // With no signed-in user nothing is queried, so both shimmers keep running and both lists
        // stay hidden.
        if (FirebaseAuth.getInstance().getCurrentUser() !=null){
            FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getUid())
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    UserModel data=documentSnapshot.toObject(UserModel.class);

                    // Only entries still marked "pending" match, so an entry that openClaimSheet
                    // has set to "done" is not offered again.
                    FirebaseFirestore.getInstance().collection("userGift").whereEqualTo("uid",FirebaseAuth.getInstance().getUid())
                            .whereEqualTo("userStatus","pending")
                            .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // When several pending entries exist, only the first document returned
                            // is shown, and its document id becomes the target of the sheet's
                            // updates.
                            if (!queryDocumentSnapshots.isEmpty()){
                                GiftBoxTransaction transData=queryDocumentSnapshots.getDocuments().get(0).toObject(GiftBoxTransaction.class);
                                openClaimSheet(transData,data,queryDocumentSnapshots.getDocuments().get(0).getId());
                            }
                            // Runs whether or not a sheet opened, so the gift lists load behind
                            // the non-cancelable sheet.
                            getTransNumber(data);
                        }
                    });

                }
            });
        }
    }

    /**
     * Builds the id from 10 random decimal digits kept as a string, so leading zeros survive (for
     * example "0071234589"), giving 10^10 possible values. Each collision triggers a new random id
     * and another query.
     */
    private void getTransNumber(UserModel userModel) {
        String id_trnas;
        StringBuilder builder=new StringBuilder();
        String SATRCHARS="0123456789";
        Random r=new Random();
        for (int i=0;i<10;i++){
            builder.append(SATRCHARS.charAt(r.nextInt(10)));
        }
        id_trnas=builder.toString();

        // Retry with a new number until the transaction id is unused
        FirebaseFirestore.getInstance().collection("userGift")
                .whereEqualTo("transactionId",id_trnas)
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if (!queryDocumentSnapshots.isEmpty()){
                    getTransNumber(userModel);
                }else {
                    // document() with no path only generates a new random id on the client;
                    // nothing is written here. The id and transaction id are handed to both lists
                    // so either adapter uses the same reservation.
                    String docId=FirebaseFirestore.getInstance().collection("userGift").document().getId();
                    offerGift(userModel,docId,id_trnas);
                    allGift(userModel,docId,id_trnas);
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

            }
        });
    }

    /**
     * Reads the giftBox subcollection under the current user's account document, which holds gifts
     * specific to this account, as opposed to the top-level collection used by allGift.
     */
    private void offerGift(UserModel data, String id, String transactionId) {
        FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getUid())
                .collection("giftBox")
                .whereEqualTo("status","enable")
                .orderBy("sort")
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // With no gifts, only the shimmer is hidden; the list and its heading stay hidden,
                // so the section disappears.
                if (queryDocumentSnapshots.isEmpty()){
                    // The one-second delay keeps the shimmer visible for at least that long after
                    // the query returns; the Handler posts to the looper of the thread running
                    // this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ownLoading.setVisibility(View.GONE);
                            ownLoading.stopShimmer();
                        }
                    },1000);
                }else {
                    List<GiftBoxModel> offerList=new ArrayList<>();
                    for (QueryDocumentSnapshot snapshot:queryDocumentSnapshots){
                        GiftBoxModel model=snapshot.toObject(GiftBoxModel.class);
                        offerList.add(model);
                    }

                    // The adapter gets true here and false in allGift; that flag and the shared id
                    // and transactionId are its only differences between the two lists.
                    ownOffer.setLayoutManager(new LinearLayoutManager(Redeem.this));
                    GiftBoxAdapter adapter=new GiftBoxAdapter(offerList,
                            Redeem.this,data,true,id,transactionId);
                    ownOffer.setAdapter(adapter);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ownLoading.setVisibility(View.GONE);
                            ownLoading.stopShimmer();
                            ownOffer.setVisibility(View.VISIBLE);
                            ownTxt.setVisibility(View.VISIBLE);
                        }
                    },1000);
                }
            }
        });
    }

    /**
     * Same flow as offerGift, but over the top-level giftBox collection, and with a failure
     * listener that only logs the error message.
     */
    private void allGift(UserModel data, String id, String transactionId) {
        FirebaseFirestore.getInstance().collection("giftBox")
                .whereEqualTo("status","enable")
                .orderBy("sort")
                .get()
        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Logs the first document id purely for diagnostics; it does not affect what is
                // shown.
                if (!queryDocumentSnapshots.isEmpty()){
                    Log.d("data_check",queryDocumentSnapshots.getDocuments().get(0).getId());
                }
                if (queryDocumentSnapshots.isEmpty()){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allLoading.setVisibility(View.GONE);
                            allLoading.stopShimmer();
                        }
                    },1000);
                }else {
                    List<GiftBoxModel> allOfferList=new ArrayList<>();
                    for (QueryDocumentSnapshot snapshot:queryDocumentSnapshots){
                        GiftBoxModel model=snapshot.toObject(GiftBoxModel.class);
                        allOfferList.add(model);
                    }

                    allOffer.setLayoutManager(new LinearLayoutManager(Redeem.this));
                    GiftBoxAdapter adapter=new GiftBoxAdapter(allOfferList,
                            Redeem.this,data,false,id,transactionId);
                    allOffer.setAdapter(adapter);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allLoading.setVisibility(View.GONE);
                            allLoading.stopShimmer();
                            offerTxt.setVisibility(View.VISIBLE);
                            allOffer.setVisibility(View.VISIBLE);
                        }
                    },1000);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("error_check",e.getMessage());
            }
        });
    }

    /**
     * Shows one pending userGift entry. The id argument is that entry's userGift document id and
     * is also reused as the report document id. The button's text and action depend on the entry's
     * status: "Complete", "Failed", or anything else.
     */
    private void openClaimSheet(GiftBoxTransaction data, UserModel model, String id) {
        BottomSheetDialog bottomSheetDialog=new BottomSheetDialog(Redeem.this);
        bottomSheetDialog.setContentView(R.layout.claim_bottom_sheet);
        // Back presses and outside taps cannot close the sheet, so the confirm button is the only
        // way out.
        bottomSheetDialog.setCancelable(false);

        TextView confirmTxt,title,gems,transId,status;
        TextInputLayout phone;
        CardView confirm;
        ShimmerFrameLayout loadingAnim;
        LinearLayout mainView;
        confirmTxt=bottomSheetDialog.findViewById(R.id.confirm_txt);
        confirm=bottomSheetDialog.findViewById(R.id.confirm);
        title=bottomSheetDialog.findViewById(R.id.title);
        gems=bottomSheetDialog.findViewById(R.id.gems);
        transId=bottomSheetDialog.findViewById(R.id.transaction_id);
        status=bottomSheetDialog.findViewById(R.id.status);
        phone=bottomSheetDialog.findViewById(R.id.phone_number);
        loadingAnim=bottomSheetDialog.findViewById(R.id.loading);
        mainView=bottomSheetDialog.findViewById(R.id.main_view);

        // The status strings are compared case-sensitively; any other value, including a different
        // case, falls through to "Back To Home".
        if (data.getStatus().equals("Complete")){
            confirmTxt.setText("Complete");
        }else if (data.getStatus().equals("Failed")){
            confirmTxt.setText("Report To Admin");

        }else {
            confirmTxt.setText("Back To Home");
        }

        // The sheet's loading shimmer is stopped at once because the data is already in hand.
        loadingAnim.stopShimmer();
        loadingAnim.setVisibility(View.GONE);

        status.setText(data.getStatus());
        transId.setText("TrnxId: "+data.getTransactionId());
        // Prefills the phone field from the account document.
        phone.getEditText().setText(model.getPhone());
        title.setText(data.getTitle());
        gems.setText(data.getGems()+" Gems");

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting userStatus to "done" removes the entry from the pending query in
                // onCreate. The sheet stays open, with a toast, if the update fails, so the user
                // can press again.
                if (data.getStatus().equals("Complete")){
                    Map<String,Object> map = new HashMap<>();
                    map.put("userStatus","done");
                    FirebaseFirestore.getInstance().collection("userGift")
                            .document(id)
                            .update(map)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    bottomSheetDialog.dismiss();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(Redeem.this, "Something Wrong. Please try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                }else if (data.getStatus().equals("Failed")){
                    // The report is written first, at topup/report/data/<userGift id>, holding the
                    // uid and that id. Only after it succeeds is the entry marked "done". If the
                    // report write fails, the entry stays pending and reappears on the next visit.
                    // Pressing again rewrites the same report document instead of adding a second
                    // one.
                    Map<String,Object> map = new HashMap<>();
                    map.put("uid",FirebaseAuth.getInstance().getUid());
                    map.put("rewardId",id);
                    FirebaseFirestore.getInstance().collection("topup").document("report").collection("data").document(id)
                            .set(map)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Map<String,Object> map = new HashMap<>();
                                    map.put("userStatus","done");
                                    FirebaseFirestore.getInstance().collection("userGift")
                                            .document(id)
                                            .update(map)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    bottomSheetDialog.dismiss();
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(Redeem.this, "Something Wrong. Please try again", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(Redeem.this, "Something Wrong. Please try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                }else {
                    // For any other status, userStatus is left unchanged, so the entry stays
                    // pending and the sheet reappears the next time this screen opens. The
                    // activity closes 200 ms after the sheet is dismissed.
                    bottomSheetDialog.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },200);
                }
            }
        });
        bottomSheetDialog.show();
    }
}
