/*
 * Shows the signed-in user's conversation list from "messageslist/<user>", with the user's key
 * taken from the e-mail address with its fixed suffix removed. Each row shows the partner's
 * avatar, name and last time, marks unread chats, and looks up once whether that partner's
 * notifications are switched off. A tap clears the unread marker and opens OnetoOne for that
 * partner. A long press offers to delete the chat, and a string flag shared by both listeners
 * stops the tap that follows a long press from also opening the chat.
 */
package com.velraren.anonymouschat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MessagesFragment extends Fragment {
    View view;
    RecyclerView recyclerView;
    /**
     * longPressed holds "true" or "false" as text. Every row's click and long-click listeners
     * share this one field.
     */
    String myuser, storeddata, longPressed;
    FirebaseRecyclerAdapter<OnetoOneAdapter, MessagesViewHolder> adapter;
    EncryptionDecryption encryptionDecryption;

    public MessagesFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_messages, container, false);
        longPressed="false";
        encryptionDecryption=new EncryptionDecryption();
        recyclerView=view.findViewById(R.id.lvgeneral);
        // Strips the same e-mail suffix that MainActivity appends, which gives back the lowercased
        // name used as the database key. It needs a signed-in user.
        myuser = FirebaseAuth.getInstance().getCurrentUser().getEmail()
                .replace("@lol.lol", "");
        DatabaseReference query = FirebaseDatabase.getInstance().getReference().child("messageslist").child(myuser);
        FirebaseRecyclerOptions<OnetoOneAdapter> options =
                new FirebaseRecyclerOptions.Builder<OnetoOneAdapter>()
                        .setQuery(query, OnetoOneAdapter.class)
                        .setLifecycleOwner(getViewLifecycleOwner())
                        .build();
        // The list is bound to the view's lifecycle, so FirebaseUI stops listening when the view
        // is destroyed rather than when the fragment is.
        adapter = new FirebaseRecyclerAdapter<OnetoOneAdapter, MessagesViewHolder>(options) {
            @NonNull
            @Override
            public MessagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.messagessetup, parent,  false);

                return new MessagesViewHolder(v);
            }

            @Override
            protected void onBindViewHolder(@NonNull MessagesViewHolder holder, int position, @NonNull OnetoOneAdapter model) {
                try {
                    // Both indicators are reset first because holders are recycled, and otherwise
                    // a row could keep another chat's state.
                    holder.notificationImg.setVisibility(View.INVISIBLE);
                    holder.unreadText.setVisibility(View.INVISIBLE);
                    holder.imageView.setImageURI(model.getPhotoUrl());
                    holder.messageUser.setText(model.getMessageUser());
                    // The time is epoch milliseconds shown on a 12-hour clock. A message at 14:05
                    // on 3 March shows as "03-03 02:05 PM".
                    holder.messageTime.setText(DateFormat.format("dd-MM hh:mm a", model.getMessageTime()));
                    // Any non-empty unreadText counts as unread. A missing value throws here, and
                    // the outer catch stops the rest of this row's binding.
                    if (!model.getUnreadText().equals("")) {
                        holder.unreadText.setVisibility(View.VISIBLE);
                    } else {
                        holder.unreadText.setVisibility(View.INVISIBLE);
                    }
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When onLongClick returns false, the tap that ends a long press still
                            // reaches here. The flag skips that one tap and is then reset, so the
                            // next tap works normally.
                            if (!longPressed.equals("true")) {
                                storeddata = model.getMessageUser();
                                // Clears the unread marker before opening the chat, so the row
                                // updates when the list refreshes.
                                FirebaseDatabase.getInstance().getReference("messageslist/" + myuser + "/" + storeddata).child("unreadText").setValue("");
                                Intent intent = new Intent(getContext(), OnetoOne.class);
                                // OnetoOne receives the partner's name under the "passeddata" key.
                                intent.putExtra("passeddata",storeddata);
                                startActivity(intent);
                            }
                            longPressed = "false";
                        }
                    });

                    holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            longPressed = "true";
                            // The partner is captured now so that Delete removes the chat for this
                            // row even if the holder is reused before the dialog is answered.
                            String clickedUser = model.getMessageUser();
                            try {
                                if (model.getMessageUser().equals(clickedUser)) {
                                    new AlertDialog.Builder(MessagesFragment.this.getContext())
                                            .setTitle(model.getMessageUser())
                                            .setMessage("Delete chat")
                                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Removes only this user's copy of the conversation
                                                    // entry, under their own messageslist node.
                                                    FirebaseDatabase.getInstance().getReference("messageslist/" + myuser + "/" + clickedUser).removeValue();
                                                }
                                            })
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                    // Once any row binds, the "no messages" placeholder is hidden. It is never
                    // shown again while this view exists.
                    view.findViewById(R.id.nomessagescontainer).setVisibility(View.GONE);

                    // The status is read once per bind rather than watched, so a change only shows
                    // after the row is bound again.
                    FirebaseDatabase.getInstance().getReference().child("notificationAccessStatus").child(myuser).child(model.getMessageUser())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    // A recycled holder may show another chat by now.
                                    if (!model.getMessageUser().equals(holder.messageUser.getText().toString())) return;
                                    try {
                                        // Only the exact value "OFF" shows the muted icon. A
                                        // missing value makes getValue() null and lands in the
                                        // catch below.
                                        if (snapshot.getValue().equals("OFF")) {
                                            holder.notificationImg.setVisibility(View.VISIBLE);
                                        } else {
                                            holder.notificationImg.setVisibility(View.INVISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }
    /**
     * Looks up each row's views once when the holder is created, so binding can reuse them.
     */
    public static class  MessagesViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView cardView;
        TextView messageText;
        TextView messageUser;
        TextView messageTime;
        ImageView unreadText;
        SimpleDraweeView imageView;
        ImageView notificationImg;
        public MessagesViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            messageText = itemView.findViewById(R.id.message_text);
            messageUser = itemView.findViewById(R.id.message_user);
            messageTime = itemView.findViewById(R.id.message_time);
            unreadText = itemView.findViewById(R.id.unreadtext);
            imageView = itemView.findViewById(R.id.dpPicMsg);
            notificationImg=itemView.findViewById(R.id.notifImg);
        }
    }
}
