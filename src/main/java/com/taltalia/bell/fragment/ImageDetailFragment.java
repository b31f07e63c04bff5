/*
 * Shows one FileItem taken from the fragment arguments, which onCreate reads back. Once the
 * activity exists, Glide loads the item's path into an image view that a PhotoViewAttacher makes
 * zoomable. Type 1 shows a video overlay and removes zoom, and tapping the overlay opens
 * PlayVideoActvity with the item's path and the host activity's indicator text. Type 0 hides the
 * overlay.
 */
package com.taltalia.bell.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.taltalia.bell.activity.PlayVideoActvity;
import com.taltalia.bell.entity.FileItem;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.taltalia.common.util.Logger;
import com.tantos.vhOme.R;

// 图片区域/下载显示界面
public class ImageDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Copied from the item. 1 shows the overlay and drops zoom, 0 hides the overlay, and any other
     * value leaves the overlay as the layout defines it and keeps zoom.
     */
    private int type;
    private FileItem item;
    View rootView;
    private ImageView videoBgView;
    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;

    /**
     * The item goes into the arguments Bundle, which the system restores when the fragment is
     * re-created, so onCreate can always read it back under the key "item".
     */
    public static ImageDetailFragment newInstance(FileItem imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putSerializable("item", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the item is null and the next line throws NullPointerException, so the
        // fragment must be made through newInstance.
        item = getArguments() != null ? (FileItem) getArguments().getSerializable("item") : null;
        type=item.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_fragment, container, false);
        videoBgView = rootView.findViewById(R.id.iv_video_bg);
        imageView = rootView.findViewById(R.id.image);
        videoBgView.setOnClickListener(this);
        // Zoom is attached before the image arrives; resetPhotoView replaces this attacher after
        // each successful load of a picture.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Glide.with(this) ties the request to this fragment's lifecycle, so the request pauses
        // and clears together with the fragment.
        loadImage(imageView, item.getPath());
        updateVideoVisibility();
    }

    private void loadImage(ImageView imageView, String path) {
        // The same drawable serves as placeholder and error image. SIZE_ORIGINAL loads the
        // full-resolution image instead of one downsampled to the view size, so zooming in shows
        // real pixels.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.friends_sends_pictures_no)
                .error(R.drawable.friends_sends_pictures_no)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Glide.with(this).load(path)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Logger.error("loading image failed="+path);
                        // Returning false lets Glide still put the error drawable into the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Posting defers the rebuild until Glide has set the drawable, so the new
                        // attacher measures the loaded image. A video keeps no zoom handling.
                        if (type != 1) imageView.post(this::resetPhotoView);
                        // Returning false lets Glide set the drawable itself, and the posted
                        // rebuild runs afterwards.
                        return false;
                    }

                    private void resetPhotoView() {
                        // Uses the fragment's imageView field, the same view this request targets.
                        photoViewAttacher = new PhotoViewAttacher(ImageDetailFragment.this.imageView);
                        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                })
                .into(imageView);
    }

    public void updateVideoVisibility() {
        if (type == 1) {
            videoBgView.setVisibility(View.VISIBLE);
            videoBgView.setOnClickListener(this);
        } else if (type == 0) {
            videoBgView.setVisibility(View.GONE);
        }
        // This runs right after the load starts, and onResourceReady skips the rebuild for type 1,
        // so the zoom gestures stay detached for videos.
        if (type == 1) {
            photoViewAttacher.cleanup();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == videoBgView){
            // The path is parsed into a Uri, which travels as a Parcelable extra.
            Uri uri = Uri.parse(item.getPath());
            Intent intent = new Intent(getActivity(), PlayVideoActvity.class);
            intent.putExtra("uri", uri);
            // Reads the indicator TextView from the host activity; a host without that view gives
            // null here and a NullPointerException.
            intent.putExtra("num",((TextView)getActivity().findViewById(R.id.indicator)).getText().toString());
            startActivity(intent);
        }
    }

}
