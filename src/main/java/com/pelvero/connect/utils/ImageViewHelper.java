/*
 * Shows the photo behind an ImageView in a full-screen dialog. loadPhoto reads a DropdownModel
 * from the view's tag and treats its amount as either a local file path or a remote address. It
 * fills a TouchImageView in the inflated dialog layout and wires the close icon to dismiss the
 * dialog. A failure before the dialog is shown is printed and nothing appears.
 */
package com.pelvero.connect.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;

import java.io.File;

public class ImageViewHelper {
    private Activity activity;
    private Context context;

    public ImageViewHelper() {
    }

    /**
     * loadPhoto needs both fields, activity for the inflater and context for the dialog; the
     * no-argument constructor leaves them null.
     */
    public ImageViewHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void loadPhoto(ImageView image) {
        try {

            final Dialog dialog;

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vv = inflater.inflate(R.layout.layout_custom_fullimage_dialoge, null);
            final TouchImageView raw_image = vv.findViewById(R.id.fullimage);
            ImageView iv_close = vv.findViewById(R.id.iv_close);

            // The caller must have stored a DropdownModel under the R.integer.one tag key; its
            // amount carries the image location.
            DropdownModel model = (DropdownModel) image.getTag(R.integer.one);

            // A path containing storage/emulated/ is decoded from disk; if that file is missing
            // the image stays empty but the dialog still opens.
            if (model.getAmount().contains("storage/emulated/")) {
                File imgFile = new File(model.getAmount());
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    raw_image.setImageBitmap(myBitmap);
                }
            } else {
                int sizeInDP = 300;
                // Converts 300 dp to pixels with the system display metrics, for example 600 px at
                // density 2.0, used for both sides of the resize.
                int marginInDp = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                sizeInDP, Resources.getSystem()
                                        .getDisplayMetrics());

                Picasso picasso = Picasso.get();
                // NO_CACHE skips reading and NO_STORE skips writing Picasso's memory cache, so
                // each opening fetches anew; centerCrop fills the square by trimming the longer
                // side.
                picasso.load(model.getAmount())
                        .error(R.drawable.ic_tvs_logo).placeholder(R.drawable.loading)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(marginInDp, marginInDp).centerCrop().noFade()
                        .into(raw_image);
            }

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(vv);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touching outside does not close the dialog, but the back button does, as does the
            // close icon.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.show();

            iv_close.setOnClickListener(view -> dialog.dismiss());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
