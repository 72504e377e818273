/*
 * Shows a live list of the entries under the newusers database node, sorted by their notiFy child,
 * and turns each entry into a row with user name, about text, photo, presence icon and a last-seen
 * label. A FirebaseListAdapter bound to the view lifecycle feeds the rows, and its populateView
 * hides entries whose messageTime is 29 or more days older than the moment the fragment was
 * created. Tapping the signed-in user's own row opens MyProfile. Tapping any other row builds a
 * profile layout, reads that user's photos once from profilePhotoUsers, and then shows them
 * blurred in a dialog whose button opens AdsServingActivity. The alertDialogUser flag is set on
 * tap and cleared on show or dismiss, and it links each tap to its asynchronous read. The shared
 * dialog builder and the profile view field carry state from one tap to the next.
 */
package com.velraren.anonymouschat;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * State lives in instance fields rather than locals. The row view fields are rewritten for every
 * row the adapter fills, while the dialog builder, the profile view and the alertDialogUser flag
 * are shared by all rows' click handlers. Whatever row was filled or tapped last decides what
 * those fields refer to.
 */
public class UsersFragment extends Fragment {
    /**
     * Taken once, in milliseconds since the epoch, when the fragment instance is built, and never
     * refreshed. Every age shown in rows and in the profile dialog is measured from this moment.
     * An entry written two hours after it gives a difference of minus 7,200,000 ms, which toDays
     * truncates to 0, so it reads as today.
     */
    long currentTime = new Date().getTime();
    View view;
    /**
     * Keeps the list in step with the query results. It is created in onCreateView and tied to the
     * view lifecycle through its options.
     */
    FirebaseListAdapter<OnetoOneAdapter> adapter;
    /**
     * Views of the row currently being filled. They are reassigned at the start of each
     * populateView call, so they only hold the right row during that call.
     */
    TextView messageText, lastSeen, aboutText;
    /**
     * Presence icon of the current row, set either to the built-in online drawable or to a
     * transparent resource.
     */
    SimpleDraweeView userOnline;
    SimpleDraweeView dpPic;
    ListView listView;
    /**
     * Signed-in account email with the fixed suffix removed. It is compared with each entry's
     * messageUser to pick out the user's own row.
     */
    String myuser;
    MaterialCardView cardView;
    /**
     * Profile layout inflated on the latest tap on another user's row. The dismiss listener
     * removes whatever view this field holds at that moment.
     */
    View customProfileView;
    /**
     * Default preferences; only the blur radius for profile photos is read from them.
     */
    SharedPreferences sharedPreferences;
    /**
     * True from a tap on another user's row until that user's dialog is shown or dismissed.
     * onDataChange builds and shows a dialog only while it is true.
     */
    boolean alertDialogUser = false;
    /**
     * One builder is reused for every profile dialog. Each tap replaces its view with the newly
     * inflated profile layout before create is called in the read callback.
     */
    AlertDialog.Builder alertDialogProfile;

    /**
     * The framework uses this no-argument constructor when it recreates the fragment, so it must
     * stay public and empty of required arguments.
     */
    public UsersFragment() {
        // Required empty public constructor
    }


    /**
     * Inflates the layout, prepares preferences and the dialog builder, sets up the query and
     * adapter, then returns the root view. The click handlers below capture both container and
     * inflater: they use them to inflate profile layouts and to remove the profile view on
     * dismiss.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_users, container, false);

        // Both need a context, which exists only once the fragment is attached, so they are built
        // here and not at field initialisation.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        alertDialogProfile = new AlertDialog.Builder(getContext());

        // Reads every child of newusers, sorted ascending by notiFy. The Realtime Database puts
        // entries lacking that child first. No limit or filter is applied, so entries past the
        // inactivity cut-off are still loaded and only hidden row by row.
        Query query = FirebaseDatabase.getInstance().getReference().child("newusers").orderByChild("notiFy");

        // Each snapshot is mapped to OnetoOneAdapter and drawn with the userslayout row. With a
        // lifecycle owner set, the adapter starts listening when the view starts and stops when it
        // stops, so no explicit startListening or stopListening call is made here.
        FirebaseListOptions<OnetoOneAdapter> options = new FirebaseListOptions.Builder<OnetoOneAdapter>()
                .setQuery(query, OnetoOneAdapter.class)
                .setLifecycleOwner(getViewLifecycleOwner())
                .setLayout(R.layout.userslayout)
                .build();
        myuser = FirebaseAuth.getInstance().getCurrentUser().getEmail().replace("@lol.lol", "");

        listView = view.findViewById(R.id.lvgeneral);


        // populateView is called for each visible row with the entry at that position. It writes
        // into the row view v, which the list may be reusing from an earlier position, so every
        // property that differs between rows is set again on each call.
        adapter = new FirebaseListAdapter<OnetoOneAdapter>(options) {
            @Override
            protected void populateView(@NonNull View v, @NonNull OnetoOneAdapter model, int position) {
                // Looked up anew from v on every call, since v can be a recycled view that last
                // showed a different entry.
                messageText = v.findViewById(R.id.msgUser);
                lastSeen = v.findViewById(R.id.lastseen);
                userOnline = v.findViewById(R.id.unreadMsg);
                aboutText = v.findViewById(R.id.aboutText);
                dpPic = v.findViewById(R.id.dpPic);
                cardView = v.findViewById(R.id.cardView);
                // Two nested handlers catch and print any exception raised while filling the row,
                // such as a null messageUser reaching equals below. The row is left as far as it
                // had been filled.
                try {
                    try {
                        // Reset to visible before the age check, because a recycled row may have
                        // been hidden for an earlier, inactive entry.
                        cardView.setVisibility(View.VISIBLE);
                        // Age of the entry's messageTime in milliseconds, measured from the
                        // fragment's creation time rather than the current clock.
                        long diff = currentTime - model.getMessageTime();
                        // toDays truncates toward zero. A difference of 47 hours gives 1 and reads
                        // as yesterday. 29 days and 1 hour gives 29 and hides the row, while 28
                        // days and 23 hours gives 28 and stays visible.
                        long daysSince = TimeUnit.MILLISECONDS.toDays(diff);
                        // Users inactive for 29 days or more are hidden
                        if (daysSince >= 29) {
                            // GONE takes the card out of the layout, so the hidden entry takes no
                            // space, unlike INVISIBLE.
                            cardView.setVisibility(View.GONE);
                        } else {
                            cardView.setVisibility(View.VISIBLE);
                            // Name, about text and photo URL come straight from the entry and are
                            // set again on every visible row.
                            messageText.setText(model.getMessageUser());
                            aboutText.setText(model.getMessageText());
                            // setImageURI on a drawee view loads the photo through Fresco from the
                            // URL string.
                            dpPic.setImageURI(model.getPhotoUrl());
                            // The user's own entry is recognised by name alone. It shows the
                            // online icon and active label whatever its notiFy value, though it is
                            // still hidden once it passes the 29-day cut-off above.
                            if (model.getMessageUser().equals(myuser)) {

                                // Also overwrites any last-seen text and icon that a recycled row
                                // may still carry.
                                userOnline.setActualImageResource(android.R.drawable.presence_online);
                                lastSeen.setText("active");
                                // Replaces any listener a recycled row had, so tapping the own row
                                // opens MyProfile instead of a profile dialog.
                                cardView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), MyProfile.class);
                                        startActivity(intent);
                                    }
                                });


                            } else {
                                // Presence display is guarded on its own so that a failure here
                                // still lets the click listener below be set.
                                try {
                                    // A notiFy of "0" marks the user as active; any other value,
                                    // a missing one too, falls through to the last-seen label.
                                    if ("0".equals(model.getNotiFy())) {

                                        userOnline.setActualImageResource(android.R.drawable.presence_online);
                                        lastSeen.setText("active");
                                    } else {

                                        // The transparent resource clears an online icon that a
                                        // recycled row may still show.
                                        userOnline.setActualImageResource(android.R.color.transparent);
                                        // Uses the same truncated day count as the cut-off check.
                                        // 0 means under 24 hours and 1 means 24 to under 48 hours.
                                        // Any other count is printed, so 5 days and 3 hours reads
                                        // last seen 5 days ago.
                                        if (daysSince == 0) {
                                            lastSeen.setText("last seen today");
                                        } else if (daysSince == 1) {
                                            lastSeen.setText("last seen yesterday");
                                        } else {
                                            lastSeen.setText("last seen " + daysSince + " days ago");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Each tap on another user's row builds a fresh profile layout
                                    // and starts one database read. The dialog appears only when
                                    // that read returns.
                                    cardView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Marks a dialog as pending, so the read callback
                                            // below is allowed to show one.
                                            alertDialogUser = true;
                                            try {
                                                // Inflated with container only as the source of
                                                // layout parameters. Passing false keeps it detached
                                                // so it can be handed to the dialog builder.
                                                customProfileView = inflater.inflate(R.layout.userprofilecustomview, container,
                                                        false);
                                                // Locals let the callbacks below keep working on
                                                // this tap's layout even if a later tap overwrites
                                                // customProfileView.
                                                SimpleDraweeView profilePhotoUser = customProfileView.findViewById(R.id.profilePhotoUser);
                                                SimpleDraweeView profilePhoto1 = customProfileView.findViewById(R.id.profilePhoto1);
                                                SimpleDraweeView profilePhoto2 = customProfileView.findViewById(R.id.profilePhoto2);
                                                SimpleDraweeView profilePhoto3 = customProfileView.findViewById(R.id.profilePhoto3);
                                                MaterialTextView profileName = customProfileView.findViewById(R.id.profileNameUser);
                                                MaterialTextView profileAbout = customProfileView.findViewById(R.id.profileAboutUser);
                                                MaterialTextView profileTime = customProfileView.findViewById(R.id.profileTimeUser);
                                                MaterialTextView noPhotoText = customProfileView.findViewById(R.id.noPhotoText);
                                                // Card that opens AdsServingActivity for the user
                                                // whose profile is shown.
                                                MaterialCardView sendMessageUser = customProfileView.findViewById(R.id.sendMessageUser);

                                                sendMessageUser.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        Intent intent = new Intent(getContext(), AdsServingActivity.class);
                                                        // model is this row's entry, captured when the
                                                        // listener was created, so the passeddataUser extra
                                                        // carries the name of the user whose dialog is open.
                                                        intent.putExtra("passeddataUser", model.getMessageUser());
                                                        startActivity(intent);
                                                    }
                                                });


                                                // The dialog header repeats the row's photo, name
                                                // and about text.
                                                profilePhotoUser.setImageURI(model.getPhotoUrl());
                                                profileName.setText(model.getMessageUser());
                                                profileAbout.setText(model.getMessageText());
                                                // Presence is worked out again with the same rules
                                                // as the row label. The own-user case never reaches
                                                // this dialog, so there is no name check here.
                                                if ("0".equals(model.getNotiFy())) {
                                                    profileTime.setText("active");
                                                } else {
                                                    // Uses the same fixed currentTime, so the dialog and
                                                    // the row always agree on the day count.
                                                    long diff = currentTime - model.getMessageTime();
                                                    long daysSince = TimeUnit.MILLISECONDS.toDays(diff);
                                                    if (daysSince == 0) {
                                                        profileTime.setText("last seen today");
                                                    } else if (daysSince == 1) {
                                                        profileTime.setText("last seen yesterday");
                                                    } else {
                                                        profileTime.setText("last seen " + daysSince + " days ago");
                                                    }
                                                }


                                                // setView on the shared builder replaces the view
                                                // from any earlier tap, so the dialog created in the
                                                // callback shows the layout filled above.
                                                alertDialogProfile.setView(customProfileView);
                                                // Failures while starting the read are printed, and
                                                // no dialog opens for that tap.
                                                try {

                                                    // Read once with the current photos, so no listener
                                                    // stays attached to open more dialogs on later
                                                    // changes.
                                                    FirebaseDatabase.getInstance().getReference().child("profilePhotoUsers").child(model.getMessageUser()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        // Runs on the main thread when the single read of
                                                        // this user's node under profilePhotoUsers returns.
                                                        // The snapshot may hold children named 1, 2 and 3,
                                                        // each read as a photo URL string.
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            // Skips everything, including showing a dialog, if
                                                            // the flag was already cleared by an earlier dialog
                                                            // being shown or dismissed.
                                                            if (alertDialogUser) {
                                                                try {

                                                                    // With no photo children at all, only the
                                                                    // placeholder text is shown. The three photo slots
                                                                    // are made invisible, so they keep their space in
                                                                    // the layout.
                                                                    if (!dataSnapshot.child("1").exists() && !dataSnapshot.child("2").exists() && !dataSnapshot.child("3").exists()) {
                                                                        noPhotoText.setVisibility(View.VISIBLE);
                                                                        profilePhoto1.setVisibility(View.INVISIBLE);
                                                                        profilePhoto2.setVisibility(View.INVISIBLE);
                                                                        profilePhoto3.setVisibility(View.INVISIBLE);
                                                                    } else {
                                                                        // At least one photo exists, so all three slots are
                                                                        // made visible. The branches below fill slots from
                                                                        // the left in key order 1, 2, 3. Any slot left
                                                                        // without a photo stays visible but empty, because
                                                                        // the layout was freshly inflated for this tap.
                                                                        noPhotoText.setVisibility(View.INVISIBLE);
                                                                        profilePhoto1.setVisibility(View.VISIBLE);
                                                                        profilePhoto2.setVisibility(View.VISIBLE);
                                                                        profilePhoto3.setVisibility(View.VISIBLE);
                                                                        // All three photos: child 1 goes to the first slot,
                                                                        // child 2 to the second and child 3 to the third.
                                                                        if (dataSnapshot.child("1").exists() && dataSnapshot.child("2").exists() && dataSnapshot.child("3").exists()) {
                                                                            // Each photo is fetched from its URL and blurred
                                                                            // with an iterative box blur. The radius comes from
                                                                            // the blurRadiusValue preference, or 25 when it is
                                                                            // unset, and the preference is read again for every
                                                                            // image.
                                                                            ImageRequest imageRequest =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("1").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            // setOldController lets Fresco reuse the slot's
                                                                            // existing controller instead of allocating a new
                                                                            // one.
                                                                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest)
                                                                                    .setOldController(profilePhoto1.getController())
                                                                                    .build();

                                                                            profilePhoto1.setController(controller);

                                                                            // Tapping a slot opens ImageOpenActivity with the
                                                                            // stored URL string under photoUrlData. The raw
                                                                            // stored value is passed, not the blurred image
                                                                            // shown here.
                                                                            profilePhoto1.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    // Read from the captured snapshot at tap time. The
                                                                                    // snapshot does not change, so this is the same URL
                                                                                    // that filled the slot.
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("1").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });
                                                                            ImageRequest imageRequest1 =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("2").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller1 = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest1)
                                                                                    .setOldController(profilePhoto2.getController())
                                                                                    .build();

                                                                            profilePhoto2.setController(controller1);

                                                                            profilePhoto2.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("2").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });
                                                                            ImageRequest imageRequest2 =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("3").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller2 = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest2)
                                                                                    .setOldController(profilePhoto3.getController())
                                                                                    .build();

                                                                            profilePhoto3.setController(controller2);
                                                                            profilePhoto3.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("3").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });

                                                                        } else if (dataSnapshot.child("1").exists() && dataSnapshot.child("2").exists() && !dataSnapshot.child("3").exists()) {
                                                                            // Photos 1 and 2 only fill the first two slots, and
                                                                            // the third slot stays visible with no image or
                                                                            // click listener.
                                                                            ImageRequest imageRequest =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("1").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest)
                                                                                    .setOldController(profilePhoto1.getController())
                                                                                    .build();

                                                                            profilePhoto1.setController(controller);

                                                                            profilePhoto1.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("1").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });
                                                                            ImageRequest imageRequest1 =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("2").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller1 = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest1)
                                                                                    .setOldController(profilePhoto2.getController())
                                                                                    .build();

                                                                            profilePhoto2.setController(controller1);

                                                                            profilePhoto2.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("2").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });

                                                                        } else if (dataSnapshot.child("1").exists() && !dataSnapshot.child("2").exists() && dataSnapshot.child("3").exists()) {
                                                                            // With photos 1 and 3, photo 3 moves up into the
                                                                            // second slot, so slot positions no longer match
                                                                            // child keys. The third slot stays empty.
                                                                            ImageRequest imageRequest =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("1").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest)
                                                                                    .setOldController(profilePhoto1.getController())
                                                                                    .build();

                                                                            profilePhoto1.setController(controller);
                                                                            profilePhoto1.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("1").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });
                                                                            ImageRequest imageRequest2 =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("3").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            // Photo 3's request takes the second slot's old
                                                                            // controller, since that slot is where it is shown.
                                                                            DraweeController controller2 = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest2)
                                                                                    .setOldController(profilePhoto2.getController())
                                                                                    .build();

                                                                            profilePhoto2.setController(controller2);
                                                                            // The second slot opens child 3 on tap, matching the
                                                                            // image it shows.
                                                                            profilePhoto2.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("3").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });

                                                                        } else if (!dataSnapshot.child("1").exists() && dataSnapshot.child("2").exists() && dataSnapshot.child("3").exists()) {
                                                                            // Photos 2 and 3 without 1: photo 2 takes the first
                                                                            // slot and photo 3 the second, leaving the third
                                                                            // empty.
                                                                            ImageRequest imageRequest =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("2").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest)
                                                                                    .setOldController(profilePhoto1.getController())
                                                                                    .build();

                                                                            profilePhoto1.setController(controller);
                                                                            profilePhoto1.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("2").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });
                                                                            ImageRequest imageRequest2 =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("3").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller2 = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest2)
                                                                                    .setOldController(profilePhoto2.getController())
                                                                                    .build();

                                                                            profilePhoto2.setController(controller2);
                                                                            profilePhoto2.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("3").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });

                                                                        } else if (dataSnapshot.child("1").exists()) {
                                                                            // Every two- and three-photo combination was handled
                                                                            // above, so from here on exactly one photo exists.
                                                                            // Whichever key it has, it goes into the first slot.
                                                                            // This branch covers photo 1 alone.
                                                                            ImageRequest imageRequest =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("1").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest)
                                                                                    .setOldController(profilePhoto1.getController())
                                                                                    .build();

                                                                            profilePhoto1.setController(controller);
                                                                            profilePhoto1.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("1").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });

                                                                        } else if (dataSnapshot.child("2").exists()) {
                                                                            // Photo 2 alone also lands in the first slot, and
                                                                            // both other slots stay visible but empty.
                                                                            ImageRequest imageRequest =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("2").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest)
                                                                                    .setOldController(profilePhoto1.getController())
                                                                                    .build();

                                                                            profilePhoto1.setController(controller);
                                                                            profilePhoto1.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("2").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });

                                                                        } else if (dataSnapshot.child("3").exists()) {
                                                                            // Photo 3 alone is placed in the first slot too, so
                                                                            // tapping that slot opens child 3.
                                                                            ImageRequest imageRequest =
                                                                                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(dataSnapshot.child("3").getValue().toString()))
                                                                                            .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                                                                            .build();
                                                                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                                                                    .setImageRequest(imageRequest)
                                                                                    .setOldController(profilePhoto1.getController())
                                                                                    .build();

                                                                            profilePhoto1.setController(controller);
                                                                            profilePhoto1.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                                                                    intent.putExtra("photoUrlData", dataSnapshot.child("3").getValue().toString());
                                                                                    startActivity(intent);
                                                                                }
                                                                            });

                                                                        }

                                                                    }
                                                                } catch (Exception e) {
                                                                    // Any exception while filling the photo slots is
                                                                    // printed and skipped. The dialog below is still
                                                                    // built and shown with whatever slots were filled.
                                                                    e.printStackTrace();
                                                                }
                                                                // A new dialog is created from the shared builder on
                                                                // every read that passes the flag check, carrying
                                                                // the view last set on the builder.
                                                                AlertDialog alertDialog = alertDialogProfile.create();
                                                                // On dismiss, the view currently held in
                                                                // customProfileView is removed from container and
                                                                // the flag is cleared. A later read then cannot show
                                                                // a dialog for a tap whose dialog has closed.
                                                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                    @Override
                                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                                        container.removeView(customProfileView);
                                                                        alertDialogUser = false;
                                                                    }
                                                                });
                                                                // The window background is replaced with a
                                                                // transparent drawable, so the default dialog frame
                                                                // is not drawn around the custom layout.
                                                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                                alertDialog.show();
                                                                // Cleared right after show so that a read still
                                                                // pending from a quick second tap does not open a
                                                                // second dialog while this one is up.
                                                                alertDialogUser = false;


                                                            }
                                                        }

                                                        // A cancelled read, for example one denied by
                                                        // database rules, does nothing: no dialog opens and
                                                        // alertDialogUser stays set until the next tap sets
                                                        // it again.
                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    // Only failures in starting the read land here;
                                                    // errors inside the callback are caught there.
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                // Errors while inflating or filling the profile
                                                // layout are printed, and the tap then opens
                                                // nothing.
                                                e.printStackTrace();
                                            }


                                        }
                                    });
                                } catch (Exception e) {
                                    // A failure while attaching the row's listener is printed, and
                                    // the row stays displayed.
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Together with the handler below, this keeps an exception from one row
                        // from escaping populateView into the list's drawing code.
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        // Once attached, the list asks the adapter for rows, which it builds through populateView.
        // The adapter fills with data once it starts listening with the view lifecycle.
        listView.setAdapter(adapter);
        // The root is also kept in the view field. Callbacks reach the screen only through
        // container and the fields above.
        return view;
    }
}
