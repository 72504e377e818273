/*
 * Stand-in for the Giphy picker (com.giphy.sdk:ui, not served; there is no Giphy server here).
 */
package com.giphy.sdk.ui.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

/** A plain dialog with one text field: the GIF id typed there is the one chosen. */
public class GiphyDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    private GifSelectionListener gifSelectionListener;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Settings, API key and verification mode are ignored here.
         */
        public GiphyDialogFragment newInstance(GPHSettings settings, String apiKey, boolean verificationMode) {
            return new GiphyDialogFragment();
        }
    }

    public interface GifSelectionListener {
        void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType);

        void onDismissed(GPHContentType selectedContentType);

        void didSearchTerm(String term);
    }

    public void setGifSelectionListener(GifSelectionListener listener) {
        this.gifSelectionListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText gifId = new EditText(requireContext());
        gifId.setHint("GIF id");
        return new AlertDialog.Builder(requireContext())
                .setTitle("GIPHY")
                .setView(gifId)
                .setPositiveButton("Send", (dialog, which) -> {
                    String id = gifId.getText().toString().trim();
                    if (id.isEmpty()) {
                        gifSelectionListener.onDismissed(GPHContentType.gif);
                        return;
                    }
                    JsonObject json = new JsonObject();
                    json.addProperty("id", id);
                    // The Media has only its id set, with none of the images or URLs the library's
                    // picker supplies, and the search term is always null.
                    gifSelectionListener.onGifSelected(new Gson().fromJson(json, Media.class), null, GPHContentType.gif);
                })
                .setNegativeButton("Cancel", (dialog, which) -> gifSelectionListener.onDismissed(GPHContentType.gif))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        gifSelectionListener.onDismissed(GPHContentType.gif);
    }
}
