/*
 * Stateless helpers that apply one view change to every view passed as varargs, covering
 * visibility, enabled state, padding, compound drawables, text and click listeners. rotateArrow
 * pairs an arrow swap through roatetArrow with a posted visibility change and a progress helper.
 * setNonEditable relies on dpToPx for its padding. spannableStrings joins styled SpanTextModel
 * pieces into one TextView text.
 */
package com.pelvero.connect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.SpanTextModel;

import java.util.ArrayList;

public class TextHelpers {

    public void setMandatory(TextView... textViews) {
        for (TextView textView : textViews) {
            // The label is flattened with toString, so any spans already on it are lost, and the
            // whole string is parsed as HTML to color the appended asterisk.
            String label = textView.getText().toString() + "<font color='#f05346'> *</font>";
            textView.setText(Html.fromHtml(label));
        }
    }

    public void setNonEditable(EditText... editText) {
        for (EditText text : editText) {
            text.setHint("");
            text.setClickable(true);
            text.setBackground(null);
            text.setOnClickListener(null);
            // Disabling the view, removing the key listener and setting TYPE_NULL input together
            // keep the keyboard away while the text still shows.
            text.setEnabled(false);
            text.setKeyListener(null);
            text.setHint("");
            // Whitespace-only content is replaced by an empty string; other text is kept as is.
            if (text.getText().toString().trim().isEmpty()) {
                text.setText("");
            }
            int padPX = dpToPx(5);
            // No start padding, and 5 dp on the other three sides.
            text.setPadding(0, padPX, padPX, padPX);
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            text.setInputType(InputType.TYPE_NULL);
            text.setRawInputType(InputType.TYPE_NULL);
            text.setSingleLine(false);
        }
    }

    public void removeDrawable(TextView... text) {
        for (TextView textView : text) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void clear(EditText... text) {
        for (EditText v : text) {
            // When the arguments are statically EditTexts, overload resolution picks this version
            // over the TextView one.
            v.getText().clear();
            v.setText(null);
        }
    }

    public void clear(TextView... text) {
        for (TextView v : text) {
            v.setText(null);
        }
    }

    public void setPadding_(View... view) {
        for (View v : view) {
            v.setPadding(0, 0, 0, 0);
        }
    }

    public int dpToPx(int dp) {
        // Uses the system display density and truncates: 5 dp at density 2.75 gives 13.75, so 13
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void hideViews(View... view) {
        for (View v : view) {
            v.setVisibility(View.GONE);
        }
    }

    public void hideViews_(View... view) {
        for (View v : view) {
            // Visibility becomes GONE once the 300 ms animation has run.
            v.animate().alpha(0).translationY(-100).setDuration(300)
                    .withEndAction(() -> v.setVisibility(View.GONE)).start();
        }
    }

    public void inVisibleViews(View... view) {
        for (View v : view) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void showViews(View... view) {
        for (View v : view) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public void showViews_(View... view) {
        for (View v : view) {
            // Visibility is set at once, so the fade back to full opacity and the original
            // position after hideViews_ can be seen.
            v.animate().alpha(1f).translationY(0).setDuration(300).start();
            v.setVisibility(View.VISIBLE);
        }
    }
    public void showHideView(View... view) {
        for (View v : view) {
            // Only VISIBLE counts as shown, so an INVISIBLE or GONE view becomes VISIBLE.
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    public void spannableStrings(TextView textView, ArrayList<SpanTextModel> spanText) {
        try {
            // Each piece is prefixed with a space, so pieces A and B yield " A B", with the
            // leading space.
            CharSequence concatSequence = "";
            for (int i = 0; i < spanText.size(); i++) {
                SpanTextModel spanTextModel = spanText.get(i);
                String text = spanTextModel.getText();
                SpannableString spannableString = new SpannableString(text);
                int length = text.length();
                // INCLUSIVE_INCLUSIVE lets each span also cover text later inserted at either end
                // of its piece.
                spannableString.setSpan(spanTextModel.getTextAppearanceSpan(), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(spanTextModel.getForegroundColorSpan(), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (spanTextModel.getTextStyle() != null) {
                    spannableString.setSpan(spanTextModel.getTextStyle(), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                concatSequence = TextUtils.concat(concatSequence, " ", spannableString);
            }
            textView.setText(concatSequence);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void diasbleViews(View... view) {
        for (View v : view) {
            v.setEnabled(false);
            v.setClickable(false);
            // Dimmed to 60% opacity; enableViews restores full opacity.
            v.setAlpha(0.6f);
        }
    }

    public void enableViews(View... view) {
        for (View v : view) {
            v.setEnabled(true);
            v.setClickable(true);
            v.setAlpha(1f);
        }
    }

    public void makeEditText(EditText... editText) {
        for (EditText text : editText) {
            text.setCursorVisible(true);
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }


    /**
     * Hides the cursor and puts the icon at the right edge; makeEditText undoes both.
     */
    public void makeDropDown(Drawable dropDownIcon, EditText... editText) {
        for (EditText text : editText) {
            text.setCursorVisible(false);
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownIcon, null);
        }
    }

    public void rotateArrow(TextView textView, View selectedView, Context context) {
        // The context is cast to Activity, so any other kind of context throws ClassCastException.
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(context, (Activity) context);
        progressBarHelper.showProgress(false, null);

        // Visibility is read before the posted change: a visible view gets ic_triangle_ and is
        // hidden, and any other view gets ic_triangle and is shown.
        if (selectedView.getVisibility() == View.VISIBLE) {

            roatetArrow(0, textView, context);
            // The change runs after the current message on the calling thread's Looper; Handler()
            // needs that thread to have a Looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    hideViews(selectedView);
                }
            });
        } else {
            roatetArrow(1, textView, context);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showViews(selectedView);
                }
            });
        }
        // The progress helper is dismissed 300 ms later, whichever branch ran.
        new Handler().postDelayed(() -> {
            progressBarHelper.dismissProgress();
        }, 300);

    }

    public void roatetArrow(int position, TextView textView, Context context) {
        Drawable drawable = null;
        // Only 0 and 1 are handled; any other position leaves the end drawable unchanged.
        if (position == 0) {
            drawable = context.getResources().getDrawable(R.drawable.ic_triangle_);
            // The relative setter puts the drawable on the end side, which is the right only in
            // left-to-right layouts.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        } else if (position == 1) {
            drawable = context.getResources().getDrawable(R.drawable.ic_triangle);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener, View... v) {
        for (View view : v) {
            // Every view shares the one listener, and passing null removes their listeners.
            view.setOnClickListener(clickListener);
        }
    }
}
