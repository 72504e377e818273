/*
 * Shows one chat room as a live list of its last hundred messages and lets the user send text,
 * GIFs and gallery images to it. onCreateView reads the chosen room and the login image URL from
 * default shared preferences, wires the input bar, emoji popup, room drawer and send buttons, and
 * binds a FirebaseListAdapter that draws each row as either text with a translate button or a
 * blurred image. Picking an image goes from askStoragePermission to the cropper, back through
 * onActivityResult, then to nsfwDetection, which uploads to Storage and pushes a message holding
 * the download URL. All sends write a ChatMessage under the node named by roomName.
 */
package com.velraren.anonymouschat;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.models.enums.RenditionType;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.Giphy;
import com.giphy.sdk.ui.GiphyFrescoHandler;
import com.giphy.sdk.ui.themes.GPHTheme;
import com.giphy.sdk.ui.themes.GridType;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mannan.translateapi.TranslateAPI;
import com.nipunru.nsfwdetector.NSFWDetector;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.Unit;

import okhttp3.OkHttpClient;

/**
 * Fragment that owns the chat screen; it keeps its view references in fields because the anonymous
 * listeners created in onCreateView and the adapter's populateView read them later.
 */
public class HomeFragment extends Fragment {
    SimpleDraweeView shapeableImageView, messageImage;
    MaterialCardView btnsnd, translateMsg;
    TextView messageUser, messageTime;
    EmojiTextView messageText;
    EmojiEditText input;
    MaterialCardView cardViewInputMsg, emojiToggleButtonCard, cardViewSndMsg;
    ListView listView;
    View view;
    /**
     * roomName is the database node that every read and push uses; userName and url are copied
     * into each outgoing ChatMessage; drawerState holds "closed" or "open" for the drawer toggle.
     */
    String messageInput, url, drawerState, userName, roomName;
    SharedPreferences sharedPreferences;
    /**
     * Reassigned on each onCreateView; its populateView also overwrites the row view fields above,
     * so after binding they point at the last row drawn.
     */
    FirebaseListAdapter<ChatMessage> adapter;
    DisplayMetrics displayMetrics;
    /**
     * Folder under usersData named by the signed-in user's uid; each uploaded image becomes one
     * child of it.
     */
    StorageReference storageReference;
    /**
     * Set in onActivityResult to the child for the chosen file, then handed to nsfwDetection as
     * the upload target.
     */
    StorageReference mRef;
    ProgressBar progressBar;
    boolean activityRefresh = true;

    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        drawerState = "closed";

        // Throws NullPointerException if no user is signed in; the name shown on messages is the
        // account email with the "@lol.lol" suffix removed.
        userName = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail().replace("@lol.lol", "");

        // Falls back to "newRoomGeneral" when no room was ever picked; the drawer cards below
        // overwrite this key before restarting the activity.
        roomName = sharedPreferences.getString("defaultRoom", "newRoomGeneral");

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // limitToLast(100) keeps only the newest 100 children of the room node in the list, so
        // older messages drop off as new ones arrive.
        Query query = FirebaseDatabase.getInstance().getReference().child(roomName).limitToLast(100);
        // Tying the options to the view lifecycle makes the adapter start and stop listening with
        // the fragment's view, without manual startListening calls.
        FirebaseListOptions<ChatMessage> options = new FirebaseListOptions.Builder<ChatMessage>()
                .setQuery(query, ChatMessage.class)
                .setLayout(R.layout.messagesgeneral)
                .setLifecycleOwner(getViewLifecycleOwner())
                .build();

        // Uses the same current user checked above, so it runs only after the requireNonNull on
        // that user has passed.
        storageReference = FirebaseStorage.getInstance().getReference("usersData/" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        displayMetrics = getResources().getDisplayMetrics();

        // Profile image URL stored at login; the value "empty" is sent unchanged when the key is
        // missing.
        url = sharedPreferences.getString("loginUrl", "empty");

        progressBar = view.findViewById(R.id.loadingmessages);
        // Stays visible until populateView binds its first row, so an empty room leaves the
        // spinner showing.
        progressBar.setVisibility(View.VISIBLE);

        cardViewSndMsg = view.findViewById(R.id.sendimagecard);
        // applyDimension with COMPLEX_UNIT_DIP multiplies by the screen density; for example 20 dp
        // on a density of 2.0 gives a 40 px corner radius.
        float radiusCardViewInputMsg = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        cardViewSndMsg.setRadius(radiusCardViewInputMsg);

        MaterialCardView giphyButton = view.findViewById(R.id.giphyButton);
        float radiusGiphyButton = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        giphyButton.setRadius(radiusGiphyButton);

        emojiToggleButtonCard = view.findViewById(R.id.emojiToggleButtonCard);
        float radiusEmojiToggleButton = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        emojiToggleButtonCard.setRadius(radiusEmojiToggleButton);

        btnsnd = view.findViewById(R.id.sendbtn);
        float radiusbtnsnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21.5f, displayMetrics);
        btnsnd.setRadius(radiusbtnsnd);

        input = view.findViewById(R.id.inputmsg);

        listView = view.findViewById(R.id.lvgeneral);

        MaterialCardView worldRoomCard = view.findViewById(R.id.worldChatRoom);
        MaterialCardView confessionRoomCard = view.findViewById(R.id.confessionRoom);
        MaterialCardView englishRoomCard = view.findViewById(R.id.englishRoom);
        MaterialCardView hindiRoomCard = view.findViewById(R.id.hindiRoom);
        FloatingActionButton drawerButton = view.findViewById(R.id.drawerButton);
        MaterialCardView drawerHome = view.findViewById(R.id.drawerHome);
        ImageView emojiToggleButton = view.findViewById(R.id.emojiToggleButton);
        ConstraintLayout homeRootView = view.findViewById(R.id.homeRootView);

        // Swaps the input bar between two states: send button shown while there is text, GIF and
        // image buttons shown while the field is empty.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including deletions, so the send button appears first and
                // afterTextChanged restores the media buttons only if the result is empty.
                giphyButton.setVisibility(View.GONE);
                cardViewSndMsg.setVisibility(View.GONE);
                btnsnd.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the raw text, not the trimmed text, so a field holding only spaces keeps
                // the send button visible; the send click then finds nothing after trim and sends
                // nothing.
                if (s.toString().equals("")) {
                    giphyButton.setVisibility(View.VISIBLE);
                    cardViewSndMsg.setVisibility(View.VISIBLE);
                    btnsnd.setVisibility(View.GONE);
                }
            }
        });

        // If building the popup throws, the catch below only logs it, and neither the emoji toggle
        // nor the input click listener gets attached.
        try {
            EmojiPopup emojiPopup = EmojiPopup.Builder.fromRootView(homeRootView)
                    .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                        @Override
                        public void onEmojiPopupShown() {
                            emojiToggleButton.setImageResource(R.drawable.ic_baseline_keyboard_24);
                        }
                    })
                    .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                        @Override
                        public void onEmojiPopupDismiss() {
                            emojiToggleButton.setImageResource(R.drawable.emoji_ios_category_smileysandpeople);
                        }
                    })
                    .build(input);
            // toggle opens the emoji panel in place of the keyboard or closes it; the shown and
            // dismiss listeners above swap the toggle icon to match.
            emojiToggleButtonCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emojiPopup.toggle();
                }
            });
            // Tapping the text field while the emoji panel is open closes the panel so the
            // keyboard can take over.
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emojiPopup.isShowing()) {
                        emojiPopup.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening first makes the drawer visible at animation start and slides it to
                // translation 0 over 500 ms.
                if (drawerState.equals("closed")) {
                    drawerHome.animate().setDuration(500).translationX(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            drawerHome.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                    // The state flips as soon as the animation starts, so a second tap
                    // mid-animation starts the opposite slide.
                    drawerState = "open";
                } else {
                    drawerState = "closed";
                    // Closing slides the drawer left by its own width, fully off screen, and hides
                    // it only when the animation ends so it stays visible while moving.
                    drawerHome.animate().setDuration(500).translationX(-drawerHome.getWidth()).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            drawerHome.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                }
            }
        });
        // Each room card stores its node name and title, then finishes and restarts the activity
        // so a fresh onCreateView reads the new defaultRoom and queries that node.
        worldRoomCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("defaultRoom", "newRoomGeneral");
                editor.apply();
                editor.putString("actionBarTitleName", "World Chat Room");
                editor.apply();
                // Uses the same intent the activity was launched with, so the restart has the
                // original extras.
                getActivity().finish();
                startActivity(getActivity().getIntent());
            }
        });
        confessionRoomCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("defaultRoom", "confessionRoom");
                editor.apply();
                editor.putString("actionBarTitleName", "Confession Chat Room");
                editor.apply();
                getActivity().finish();
                startActivity(getActivity().getIntent());
            }
        });
        englishRoomCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("defaultRoom", "englishRoom");
                editor.apply();
                editor.putString("actionBarTitleName", "English Chat Room");
                editor.apply();
                getActivity().finish();
                startActivity(getActivity().getIntent());
            }
        });
        hindiRoomCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("defaultRoom", "hindiRoom");
                editor.apply();
                editor.putString("actionBarTitleName", "Hindi Chat Room");
                editor.apply();
                getActivity().finish();
                startActivity(getActivity().getIntent());
            }
        });

        // The image button does not open the picker itself; askStoragePermission decides whether
        // to start the cropper or ask for permission.
        cardViewSndMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askStoragePermission();

            }
        });

        // Trims the text, masks listed words, pushes the message and clears the field; an empty
        // trimmed text sends nothing.
        btnsnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageInput = input.getText().toString().trim();
                // Each entry is masked only as a whole word; "kids" is listed on its own because
                // "kid" with \b on both sides does not match inside "kids".
                List<String> words = Arrays.asList("child","kid","kids","childs","kill","killing","kills","murder","murders","rape","raped","rapes","raping");
                if (!messageInput.equals("")) {
                    // One case-insensitive pass per word, in list order; each pass works on the
                    // output of the previous one.
                    for (String replacement : words) {
                        // Case insensitive regex matching
                        Pattern regexp = Pattern.compile("\\b" + replacement + "\\b", Pattern.CASE_INSENSITIVE);
                        // The replacement is a string of NUL characters as long as the word,
                        // turned into asterisks; for example "Kill him" becomes "**** him".
                        messageInput = regexp.matcher(messageInput)
                                .replaceAll(new String(new char[replacement.length()])
                                        .replace('\0', '*'));
                    }
                    // push creates a new child with a time-ordered key under the room; text
                    // messages pass an empty string as the last argument, unlike image and GIF
                    // messages.
                    FirebaseDatabase.getInstance().getReference(roomName).push()
                            .setValue(new ChatMessage(messageInput, userName, null, url, ""));
                    input.setText("");
                }
            }
        });

        // Opens the GIF picker; only a selection sends anything, while dismissing or searching is
        // ignored.
        giphyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGiphy(getActivity(), "YOUR_GIPHY_API_KEY", true, new GiphyDialogFragment.GifSelectionListener() {
                    @Override
                    public void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType) {
                        // The URL built here ends in giphy.webp, which populateView checks to show
                        // the GIF badge instead of the blur notice.
                        String gifUrl = "https://i.giphy.com/media/" + media.getId() + "/giphy.webp";
                        FirebaseDatabase.getInstance().getReference(roomName).push()
                                .setValue(new ChatMessage("", userName, null, url, gifUrl));
                    }

                    @Override
                    public void onDismissed(GPHContentType selectedContentType) {

                    }

                    @Override
                    public void didSearchTerm(String term) {

                    }
                });
            }
        });

        // Called once per visible row; rows are recycled, so every branch sets the visibility of
        // each view it touches, otherwise a row would keep the look of its previous message.
        adapter = new FirebaseListAdapter<ChatMessage>(options) {
            @Override
            protected void populateView(View v, ChatMessage model, int position) {
                // Stores row views in the fragment fields; the click listeners below capture
                // model, not these fields, so they still act on their own row's message.
                shapeableImageView = v.findViewById(R.id.homeDpPic);

                messageUser = v.findViewById(R.id.message_user);
                messageTime = v.findViewById(R.id.message_time);
                messageText = v.findViewById(R.id.message_text);
                translateMsg = v.findViewById(R.id.translateTextCardView);

                messageImage = v.findViewById(R.id.homeImageMsg);

                TextView blurinfotext = v.findViewById(R.id.blurInfoText);
                SimpleDraweeView giphyBadge = v.findViewById(R.id.giphyBadge);

                try {
                    // Avatar comes from the URL saved in the message, not from the current user.
                    shapeableImageView.setImageURI(model.getDpImage());

                    messageUser.setText(model.getMessageUser());
                    messageTime.setText(DateFormat.format("dd-MM-yy hh:mm a", model.getMessageTime()));

                    // A non-empty image field marks an image or GIF message; if it returns null
                    // the equals call throws, the outer catch logs it, and the rest of the row is
                    // left as it was.
                    if (!model.getMsgImage().equals("")) {

                        translateMsg.setVisibility(View.GONE);
                        messageText.setVisibility(View.GONE);
                        messageImage.setVisibility(View.VISIBLE);

                        blurinfotext.setVisibility(View.VISIBLE);
                        // The notice text is read from preferences with "Blur media is On" as the
                        // fallback, so the settings screen can change it without touching this
                        // code.
                        blurinfotext.setText(sharedPreferences.getString("blurInfoText", "Blur media is On"));

                        // The blur strength comes from "blurRadiusValue", 25 by default; it is
                        // applied to GIFs as well, since the same request serves both kinds.
                        ImageRequest imageRequest = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(model.getMsgImage()))
                                .setPostprocessor(new IterativeBoxBlurPostProcessor(sharedPreferences.getInt("blurRadiusValue", 25)))
                                .build();

                        // Passing the old controller lets Fresco reuse it for the recycled row;
                        // auto-play makes animated WebP and GIF frames run without a tap.
                        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .setOldController(messageImage.getController())
                                .setAutoPlayAnimations(true)
                                .build();

                        messageImage.setController(draweeController);

                        // Opens the full image screen with the unblurred URL under "photoUrlData".
                        messageImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getContext(), ImageOpenActivity.class);
                                intent.putExtra("photoUrlData", model.getMsgImage());
                                startActivity(intent);
                            }
                        });

                        // GIFs from the picker show the badge and hide the blur notice; any other
                        // image shows the notice and hides the badge.
                        if (model.getMsgImage().endsWith("giphy.webp")) {
                            giphyBadge.setVisibility(View.VISIBLE);
                            blurinfotext.setVisibility(View.INVISIBLE);
                        } else {
                            giphyBadge.setVisibility(View.INVISIBLE);
                            blurinfotext.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Text branch: hides the image parts and shows the text with its translate
                        // button.
                        try {
                            messageImage.setVisibility(View.GONE);
                            giphyBadge.setVisibility(View.INVISIBLE);
                            blurinfotext.setVisibility(View.GONE);
                            messageText.setVisibility(View.VISIBLE);
                            translateMsg.setVisibility(View.VISIBLE);
                            messageText.setText(model.getMessageText());

                            // Tapping translate first shows the original text in a dialog; only
                            // its Translate button starts a request.
                            translateMsg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(model.getMessageUser())
                                            .setMessage(model.getMessageText())
                                            .setPositiveButton("Translate", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Source "auto" lets the service detect the
                                                    // language; the target is the device's current
                                                    // language code, for example "en" or "hi".
                                                    new TranslateAPI(
                                                            "auto",
                                                            Locale.getDefault().getLanguage(),
                                                            model.getMessageText()
                                                    ).setTranslateListener(new TranslateAPI.TranslateListener() {
                                                        @Override
                                                        public void onSuccess(String translatedText) {
                                                            new AlertDialog.Builder(getContext())
                                                                    .setTitle(model.getMessageUser())
                                                                    .setMessage(translatedText)
                                                                    .setPositiveButton("Ok", null)
                                                                    .show();
                                                        }

                                                        @Override
                                                        public void onFailure(String ErrorText) {
                                                            new AlertDialog.Builder(getContext())
                                                                    .setTitle(model.getMessageUser())
                                                                    .setMessage("Cannot translate")
                                                                    .setPositiveButton("Ok", null)
                                                                    .show();
                                                        }
                                                    });
                                                }
                                            })
                                            .show();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Hidden after each bound row; the first row drawn ends the loading state.
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // The adapter fills the list as the query delivers data, which only starts once the view
        // lifecycle reaches started.
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only cropper results are handled; a cancelled crop or null data does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // GIFs are detected by the original path ending in "gif" and sent from the
                    // original URI, skipping the cropped output, which would not keep the
                    // animation.
                    if (Objects.requireNonNull(result.getOriginalUri().getPath()).endsWith("gif")) {
                        Uri resultUriGif = result.getOriginalUri();
                        // The gallery hands back a content URI, so the size is asked of the
                        // content resolver rather than of a file path.
                        long gifLength = 0;
                        try (AssetFileDescriptor file = getActivity().getContentResolver().openAssetFileDescriptor(resultUriGif, "r")) {
                            gifLength = file.getLength();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 2097152 bytes is 2 × 1024 × 1024; a 3,000,000-byte GIF shows the toast
                        // and stops here, while a size that could not be read stays 0 and passes.
                        if (gifLength > 2097152) {
                            // file size is larger than 2MB
                            Toast.makeText(getActivity(), "Image size should not exceed 2mb", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            // Keeps the text after the last slash in the last segment; with no
                            // slash lastIndexOf gives -1, so the index becomes 0 and the whole
                            // segment is used as the file name.
                            int lastIndex = resultUriGif.getLastPathSegment().lastIndexOf("/") + 1;
                            mRef = storageReference.child(resultUriGif.getLastPathSegment().substring(lastIndex));
                            try {
                                // The NSFW check runs on a still bitmap decoded from the GIF, so
                                // only the frame that getBitmap decodes is checked.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUriGif);
                                nsfwDetection(bitmap, resultUriGif, mRef);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Non-GIF images are uploaded from the cropped output, named by its last
                        // path segment.
                        Uri resultUri = result.getUri();
                        mRef = storageReference.child(resultUri.getLastPathSegment());
                        try {
                            // The check decodes the original picked image, not the cropped file
                            // that is then uploaded.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), result.getOriginalUri());
                            nsfwDetection(bitmap, resultUri, mRef);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }

            }
        }
    }

    /**
     * On API 23 and up the cropper opens only if the storage permission is already granted at tap
     * time; otherwise it asks with request code 1 and the user taps again after granting.
     */
    public void askStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                // Passing this fragment to start makes the result come back to this fragment's
                // onActivityResult; output is compressed at quality 50 with a requested size of
                // 1280 by 720.
                CropImage.activity().setOutputCompressQuality(50).setRequestedSize(1280, 720).setActivityTitle("Send Image").setCropMenuCropButtonIcon(R.drawable.ic_baseline_send_white).setCropMenuCropButtonTitle("Send").setGuidelines(CropImageView.Guidelines.ON).start(getContext(), this);
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        } else {
            CropImage.activity().setOutputCompressQuality(50).setRequestedSize(1280, 720).setActivityTitle("Send Image").setCropMenuCropButtonIcon(R.drawable.ic_baseline_send_white).setCropMenuCropButtonTitle("Send").setGuidelines(CropImageView.Guidelines.ON).start(getContext(), this);
        }

    }

    /**
     * Runs the classifier on the bitmap, and only if it is not flagged uploads imageUri to the
     * given Storage child and pushes a message holding its download URL.
     */
    public void nsfwDetection(Bitmap bitmap, Uri imageUri, StorageReference storageReference) {

        float sensitivity = 0.5f;  // sensitivity value between 0.0 to 1.0
        // The Kotlin callback gets the verdict, a score and the bitmap; only the verdict is used
        // here.
        NSFWDetector.INSTANCE.isNSFW(bitmap, sensitivity, (aBoolean, aFloat, bitmap1) -> {
            if (aBoolean) {
                Toast.makeText(getContext(), "Inappropriate image not allowed", Toast.LENGTH_LONG).show();
            } else {
                // A fresh single-thread executor per image; the upload call itself returns at
                // once, and its listeners run through the Tasks API, not on this thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                // Toasts need the main thread, so the runnable on the executor posts its toast
                // through this handler.
                Handler handler = new Handler(Looper.getMainLooper());
                Toast.makeText(getContext(), "Sending...", Toast.LENGTH_LONG).show();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Upload first; only once it succeeds does the code count the image and
                        // fetch the download URL, because the URL exists only after the file is
                        // stored.
                        storageReference.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                SharedPreferences.Editor myEditor = sharedPreferences.edit();
                                // Local tally of images sent on this device; starts from 0 when
                                // the key is missing.
                                myEditor.putLong("imagesCount", sharedPreferences.getLong("imagesCount", 0) + 1);
                                myEditor.apply();
                                // The pushed message has empty text and the download URL as its
                                // last argument, which makes populateView draw it as a blurred
                                // image.
                                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        FirebaseDatabase.getInstance().getReference(roomName).push()
                                                .setValue(new ChatMessage("", userName, null, url, uri.toString()));
                                    }
                                });

                            }
                        });
                        // Posted as soon as putFile has been called on the worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Sent", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                // The thread ends once the queued task has run.
                executorService.shutdown();
            }
            // The listener is a Kotlin function type that must return Unit, so Java code returns
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    /**
     * Configures the GIF SDK with the given key on each call, builds the picker settings, shows
     * the dialog on the activity's fragment manager and returns it.
     */
    public GiphyDialogFragment showGiphy(FragmentActivity parent, String apiKey, boolean withDarkTheme, GiphyDialogFragment.GifSelectionListener listener) {
        // Both handler hooks are left empty, so the SDK keeps its default image pipeline and HTTP
        // client settings.
        Giphy.INSTANCE.configure(parent, apiKey, false, 2 * 1024 * 1024, new GiphyFrescoHandler() {
            @Override
            public void handle(ImagePipelineConfig.Builder builder) {

            }

            @Override
            public void handle(OkHttpClient.Builder builder) {

            }
        });

        // The button passes true, so the picker always opens in the dark theme here.
        GPHTheme theme = withDarkTheme ? GPHTheme.Dark : GPHTheme.Light;
        GPHSettings settings = new GPHSettings();
        settings.setTheme(theme);
        // Results are limited to the pg13 rating and fixedWidth renditions in a waterfall grid.
        settings.setRating(RatingType.pg13);
        settings.setRenditionType(RenditionType.fixedWidth);
        settings.setGridType(GridType.waterfall);
        settings.setShowCheckeredBackground(true);
        // Tabs appear for stickers, GIFs, text, emoji and recents; whatever is picked comes back
        // through the same onGifSelected and is sent with the giphy.webp URL.
        settings.setMediaTypeConfig(new GPHContentType[]{GPHContentType.sticker, GPHContentType.gif, GPHContentType.text, GPHContentType.emoji, GPHContentType.recents});

        // The third argument is the same false value passed to configure above.
        GiphyDialogFragment gifDialog = GiphyDialogFragment.Companion.newInstance(settings, apiKey, false);
        gifDialog.setGifSelectionListener(listener);
        // Shown under the tag "giphy"; the selection listener set just before is what turns a pick
        // into a message.
        gifDialog.show(parent.getSupportFragmentManager(), "giphy");
        return gifDialog;
    }
}
