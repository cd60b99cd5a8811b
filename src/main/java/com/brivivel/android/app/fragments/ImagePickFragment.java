/*
 * Shows a dialog of image sources and routes the outcome back to the parent fragment's receiver.
 * The sources are camera, gallery, each linked social network that has a user id, and optionally
 * removal. Camera and gallery picks go through startActivityForResult. onActivityResult checks a
 * gallery image and sends it to PhotoActivity for cropping, and the cropped file's URI comes back
 * under the camera request code. A social choice logs in, fetches the person and turns the avatar
 * URL into a Uri, which the shared uriObserver delivers on the main thread.
 */
package com.brivivel.android.app.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;
import com.brivivel.android.app.activities.PhotoActivity;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.confg1yg6x.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * Fragment with no UI that shows an image source dialog and reports the outcome to its parent
 * fragment. The parent must implement ImagePickFragment.ImagePickerReceiver, or the cast fails
 * with ClassCastException.
 */
public class ImagePickFragment extends Fragment {

    /**
     * Implemented by the parent fragment, which gets the picked image, the remove choice or the
     * failure.
     */
    public interface ImagePickerReceiver {
        void onImageReceived(Uri imageUri);

        void onImageDelete();

        /**
         * Also receives a "Canceled" RuntimeException when the dialog is dismissed or an activity
         * returns a result other than RESULT_OK.
         */
        void onImagePickError(Throwable e);
    }

    public static final int IMAGE_PICK_REQUEST = 62;
    /**
     * Used both for the camera screen and for the crop step after a gallery pick, so both end in
     * the same branch of onActivityResult.
     */
    public static final int TAKE_PHOTO_REQUEST = 63;
    /**
     * Checked first when a gallery result arrives, and kept across recreation through PHOTO_PATH
     * in the saved state.
     */
    private String mPhotoPath;

    public static final String PHOTO_PATH = "photo_path";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH, mPhotoPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString(PHOTO_PATH, null);
        }
    }

    /**
     * With a null profile and manager no social rows are built, and with false no remove row is
     * added, so only camera and gallery are offered.
     */
    public void requestImage(Context context) {
        requestImage(null, null, context, false);
    }

    public void requestImage(Profile profile, SocialNetworkManager socialNetworkManager, final Context context, boolean hasCurrentImage) {
        showImageSourceDialog(context, profile, socialNetworkManager, hasCurrentImage);
    }

    protected void showImageSourceDialog(final Context context, final Profile profile,
                                         final SocialNetworkManager socialNetworkManager, boolean hasCurrentImage) {
        // Row order matters: onClick maps fixed positions 0 and 1 to camera and gallery, social
        // rows follow, and the optional remove row is always last.
        final List<Pair<String, Integer>> entries = new ArrayList<>();
        entries.add(Pair.create(getString(R.string.camera), android.R.drawable.ic_menu_camera));
        entries.add(Pair.create(getString(R.string.gallery), android.R.drawable.ic_menu_gallery));

        // Maps a dialog position to the social network key of that row; camera, gallery and remove
        // positions have no key.
        final SparseArrayCompat<String> snKeys = new SparseArrayCompat<>();

        if (profile != null && socialNetworkManager != null) {
            for (String socialNetworkSn : profile.social.keySet()) {
                String userId = profile.social.get(socialNetworkSn);
                // Skips the "brivivel" key and networks with an empty user id, so only networks
                // with a user id get a row.
                if (!socialNetworkSn.equals("brivivel") && !TextUtils.isEmpty(userId)) {
                    entries.add(Pair.create(Utils.getSocialNetworkName(socialNetworkSn),
                            Utils.getSocialNetworkIconResource(socialNetworkSn)));

                    // The index of the row just added; for example, the first social row gets
                    // position 2, after camera at 0 and gallery at 1.
                    snKeys.put(entries.size() - 1, socialNetworkSn);
                }
            }
        }

        // Added after the social rows so that it takes the final position, which onClick relies on
        // to recognise it.
        if (hasCurrentImage) {
            entries.add(Pair.create(getString(R.string.remove_photo), android.R.drawable.ic_menu_delete));
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setAdapter(new ArrayAdapterWithIcon(context, entries), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The remove branch fires only for the last row when snKeys has no entry there.
                // Without a remove row, the last row is either gallery, already caught by which ==
                // 1, or a social row, which has a key.
                if (which == 0) {
                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                    startActivityForResult(intent, TAKE_PHOTO_REQUEST);
                } else if (which == 1) {
                    Intent intent = new Intent();
                    // Clearing the path makes onActivityResult take the picked URI from the result
                    // Intent's data.
                    mPhotoPath = null;
                    intent.putExtra("outputX", 2048);
                    intent.putExtra("outputY", 2048);
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), IMAGE_PICK_REQUEST);
                } else if (which == entries.size() - 1 && snKeys.get(which) == null) {
                    ((ImagePickerReceiver) getParentFragment()).onImageDelete();
                } else {
                    // Only social rows reach here, so snKey is a profile network key; it must
                    // match a constant of the app's SocialNetwork enum, or valueOf throws
                    // IllegalArgumentException.
                    String snKey = snKeys.get(which);

                    final SocialNetwork socialNetwork =
                            Utils.getSocialNetworkByBrivivelSn(socialNetworkManager,
                                    com.brivivel.android.app.model.SocialNetwork.valueOf(snKey));

                    // Requests the person only after login emits, then turns the avatar URL into a
                    // Uri; both results and errors go to uriObserver on the main thread.
                    SocialManagerUtils.loginObservable(socialNetwork)
                            .flatMap(new Func1<Integer, Observable<SocialPerson>>() {
                                @Override
                                public Observable<SocialPerson> call(Integer loginResult) {
                                    return SocialManagerUtils.requestPersonObservable(socialNetwork);
                                }
                            })
                            .map(new Func1<SocialPerson, Uri>() {
                                @Override
                                public Uri call(final SocialPerson social) {
                                    return Utils.nullSafe(new Func0<Uri>() {
                                        @Override
                                        public Uri call() {
                                            return Uri.parse(social.avatarURL);
                                        }
                                    });
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(uriObserver);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getReceiver().onImagePickError(new RuntimeException("Canceled"));
            }
        });
        ad.create().show();
    }

    /**
     * Shared by every social request; completion needs no action because onNext has already
     * delivered the Uri.
     */
    private Observer<Uri> uriObserver = new Observer<Uri>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            getReceiver().onImagePickError(e);
        }

        @Override
        public void onNext(Uri uri) {
            getReceiver().onImageReceived(uri);
        }
    };

    /**
     * Casts on each call, so the parent must still implement ImagePickerReceiver whenever a
     * callback fires.
     */
    final ImagePickerReceiver getReceiver() {
        return ((ImagePickerReceiver) getParentFragment());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including the user backing out, is reported as a "Canceled"
        // error.
        if (resultCode == Activity.RESULT_OK) {

            // only the low bits carry this fragment's request code
            if ((requestCode & 0x7F) == TAKE_PHOTO_REQUEST) {
                // For example, a delivered code of 0x13F masks to 0x3F, which is 63, so it lands
                // here. The path extra names the file PhotoActivity wrote, whether for a new photo
                // or for a crop.
                Uri localUri = Uri.fromFile(new File(data.getStringExtra("PhotoActivity.RESULT_IMAGE_PATH")));
                getReceiver().onImageReceived(localUri);
            } else if ((requestCode & 0x7F) == IMAGE_PICK_REQUEST) {
                Uri uri;
                // A stored path takes precedence over the content URI returned by the picker.
                if (mPhotoPath != null) {
                    uri = Uri.fromFile(new File(mPhotoPath));
                } else {
                    uri = data.getData();
                }
                // A missing URI or path ends the flow without any callback to the receiver.
                if (uri != null && uri.getPath() != null) {
                    boolean isCorrect = isURICorrect(uri, getActivity());
                    Timber.d("isUriCorrect: " + isCorrect);
                    // An image that can't be decoded only shows an alert, and the receiver is not
                    // told.
                    if (!isCorrect) {
                        Utils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_incorrect_file_type));
                    } else {
                        // Sends the valid image to PhotoActivity in crop mode; its result comes
                        // back under TAKE_PHOTO_REQUEST and is handled by the branch above.
                        Intent intent = new Intent(getActivity(), PhotoActivity.class);
                        intent.putExtra("PhotoActivity.PARAM_CROP", true);
                        intent.putExtra("PhotoActivity.PARAM_CROP_URI", uri);
                        startActivityForResult(intent, TAKE_PHOTO_REQUEST);
                    }
                }
            }
        } else {
            getReceiver().onImagePickError(new RuntimeException("Canceled"));
        }
    }

    /**
     * Decides whether the URI points at a decodable image by building a Drawable from it. Content
     * URIs are read through a ContentResolver stream, and other URIs through their file path.
     * Returns false for null, for any exception while opening or decoding a content URI, and when
     * decoding yields null.
     */
    public static boolean isURICorrect(Uri uri, Context mContext) {
        if (uri == null) {
            return false;
        }
        Drawable d;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try {
                InputStream is = mContext.getContentResolver().openInputStream(uri);
                d = Drawable.createFromStream(is, null);
                is.close();
            } catch (Exception e) {
                return false;
            }
        } else {
            d = Drawable.createFromPath(uri.getPath());
        }
        return d != null;
    }

    /**
     * Draws each dialog row from the item layout, with the Pair's text in action_text and its
     * drawable resource in action_icon.
     */
    static class ArrayAdapterWithIcon extends ArrayAdapter<Pair<String, Integer>> {

        public ArrayAdapterWithIcon(Context context, List<Pair<String, Integer>> entries) {
            super(context, R.layout.dialog_edit_photo_item, R.id.action_text, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Pair<String, Integer> item = getItem(position);
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.action_text);
            // Sets the text explicitly, because the base adapter would otherwise show the Pair's
            // toString.
            textView.setText(item.first);

            ImageView iconView = (ImageView) view.findViewById(R.id.action_icon);
            iconView.setImageResource(item.second);
            return view;
        }
    }
}
