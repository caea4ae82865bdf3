/*
 * Each emission resets the header, empties the container, and shows the fragment's empty-state
 * image, title and description for an empty array or hides them otherwise. Every item is then
 * inflated from status_log_item_view, filled with label, retrieval code, dot colour, description,
 * date and title according to the current night-mode setting, given a StatusLogItemClickListener
 * and a ReadStatusLambda as its toggle, and inserted at the top. The fallback views, icon list and
 * status model are read from the fragment at every emission.
 */
package app.status.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.daldedex.novid.R;
import com.daldedex.novid.status.StatusFragment;

import androidx.lifecycle.Observer;

import java.util.Arrays;
import kotlin.text.StringsKt;

import org.threeten.bp.format.DateTimeFormatter;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.text.HtmlCompat;

/**
 * Observer that rebuilds the status log from an array of StatusLogItemViewRepresentation each time a new value
 * arrives, switching between the list and the fragment's empty-state views.
 */
public final class StatusLogRenderer implements Observer<Object> {
    /**
     * Header whose text is reset to a fixed title on every emission; a null header is skipped.
     */
    public final AppCompatTextView titleView;
    /**
     * Row container; when null, rows are still inflated and wired but never attached.
     */
    public final LinearLayoutCompat logContainer;
    public final StatusFragment fragment;

    public StatusLogRenderer(AppCompatTextView titleView, LinearLayoutCompat logContainer, StatusFragment fragment) {
        this.titleView = titleView;
        this.logContainer = logContainer;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        boolean isEmpty;
        Integer visibility;
        TextView descriptionView;
        AppCompatTextView itemTitleView;
        TextView dateView;
        TextView labelView;
        Spanned spanned;
        String codeColor;
        AppCompatTextView retrievalCodeView;
        ImageView dotView;
        StatusLogItemViewRepresentation[] statusLogItems = (StatusLogItemViewRepresentation[]) o;
        Intrinsics.checkNotNullParameter(this.fragment, "this$0");
        TextView header = this.titleView;
        if (header != null) {
            header.setText("Status Log");
        }
        LinearLayoutCompat container = this.logContainer;
        if (container != null) {
            // Cleared first so repeated emissions replace the rows instead of adding to them.
            container.removeAllViews();
        }
        if (container != null) {
            // The weight sum equals the item count, for example 3 for three items.
            container.setWeightSum((float) statusLogItems.length);
        }
        if (statusLogItems == null || statusLogItems.length == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        if (isEmpty) {
            AppCompatImageView fallbackImage = this.fragment.fallbackImage;
            if (fallbackImage == null) {
                visibility = null;
            } else {
                visibility = Integer.valueOf(fallbackImage.getVisibility());
            }
            // 8 is View.GONE; a null image counts as not gone.
            boolean wasGone = visibility != null && visibility.intValue() == 8;
            if (fallbackImage != null) {
                fallbackImage.setVisibility(View.VISIBLE);
            }
            TextView fallbackTitle = this.fragment.fallbackTitle;
            if (fallbackTitle != null) {
                fallbackTitle.setVisibility(View.VISIBLE);
            }
            TextView fallbackDescription = this.fragment.fallbackDescription;
            if (fallbackDescription != null) {
                fallbackDescription.setVisibility(View.VISIBLE);
            }
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            // a new random illustration is picked only when the empty state was hidden before
            if (wasGone && fallbackImage != null) {
                StatusFragment statusFragment = this.fragment;
                // randomIndex gets the icon array length as its bound, and the drawable at that
                // index of iconResources is loaded.
                fallbackImage.setImageDrawable(AppCompatResources.getDrawable(statusFragment.requireContext(), statusFragment.iconResources[statusFragment.getStatusModel().randomIndex(this.fragment.iconResources.length)]));
            }
        } else {
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            AppCompatImageView fallbackImage = this.fragment.fallbackImage;
            if (fallbackImage != null) {
                fallbackImage.setVisibility(View.GONE);
            }
            TextView fallbackDescription = this.fragment.fallbackDescription;
            if (fallbackDescription != null) {
                fallbackDescription.setVisibility(View.GONE);
            }
            TextView fallbackTitle = this.fragment.fallbackTitle;
            if (fallbackTitle != null) {
                fallbackTitle.setVisibility(View.GONE);
            }
        }
        // Unit 1 is dip: 5 dp becomes 5 px at density 1.0 and 15 px at density 3.0, used as the
        // start and end margin of every row.
        int marginPx = (int) TypedValue.applyDimension(1, 5.0f, this.fragment.getResources().getDisplayMetrics());
        Intrinsics.checkNotNullExpressionValue(statusLogItems, "statusLogItems");
        for (StatusLogItemViewRepresentation statusLogItem : statusLogItems) {
            StatusFragment statusFragment = this.fragment;
            // Inflated with no parent, so the row has no layout params until the ones built at the
            // end of this loop are set.
            View itemView = statusFragment.getLayoutInflater().inflate(R.layout.status_log_item_view, null);
            if (itemView == null) {
                itemTitleView = null;
            } else {
                itemTitleView = (AppCompatTextView) itemView.findViewById(R.id.status_log_item_title);
            }
            if (itemView == null) {
                descriptionView = null;
            } else {
                descriptionView = (AppCompatTextView) itemView.findViewById(R.id.status_log_item_description);
            }
            if (itemView == null) {
                dateView = null;
            } else {
                dateView = (AppCompatTextView) itemView.findViewById(R.id.status_log_item_date);
            }
            if (itemView == null) {
                labelView = null;
            } else {
                labelView = (AppCompatTextView) itemView.findViewById(R.id.status_log_item_label);
            }
            if (itemView == null) {
                retrievalCodeView = null;
            } else {
                retrievalCodeView = (AppCompatTextView) itemView.findViewById(R.id.status_log_item_retrieval_code);
            }
            if (itemView == null) {
                dotView = null;
            } else {
                dotView = (AppCompatImageView) itemView.findViewById(R.id.status_log_item_dot);
            }
            // Masks uiMode with UI_MODE_NIGHT_MASK (48); 32 is UI_MODE_NIGHT_YES, which selects
            // the dark colours below.
            int configurationUiMode = statusFragment.getResources().getConfiguration().uiMode & 48;
            if (labelView != null) {
                String label = statusLogItem.label;
                if (label == null) {
                    spanned = null;
                } else {
                    // The label is rendered as HTML in compact mode; a null label clears the text.
                    spanned = HtmlCompat.fromHtml(label, HtmlCompat.FROM_HTML_MODE_COMPACT);
                }
                labelView.setText(spanned);
            }
            // Without a retrieval code the retrieval code view keeps the text the layout gives it.
            if (statusLogItem.retrievalCode != null) {
                if (configurationUiMode == 32) {
                    codeColor = "#FFFFFF";
                } else {
                    codeColor = "#121212";
                }
                if (!(retrievalCodeView == null)) {
                    // Builds a bold ID: prefix, white in night mode and #121212 otherwise,
                    // followed by the code.
                    retrievalCodeView.setText(HtmlCompat.fromHtml("<font color=" + codeColor + "><b>ID:</b></font> " + ((Object) statusLogItem.retrievalCode), HtmlCompat.FROM_HTML_MODE_COMPACT));
                }
            }
            if (configurationUiMode == 32) {
                if (dotView != null) {
                    // parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException for text it cannot parse.
                    dotView.setColorFilter(Color.parseColor(statusLogItem.dotColorDark));
                }
            } else if (dotView != null) {
                dotView.setColorFilter(Color.parseColor(statusLogItem.dotColorLight));
            }
            if (descriptionView != null) {
                descriptionView.setText(statusLogItem.description);
            }
            if (dateView != null) {
                // Pattern MMMM d gives the full month name and the day without a leading zero, in
                // the default locale.
                dateView.setText(statusLogItem.receivedISO.format(DateTimeFormatter.ofPattern("MMMM d")));
            }
            if (itemView != null) {
                // Each row gets its own listener bound to its item, so a tap toggles only that
                // item's flag.
                itemView.setOnClickListener(new StatusLogItemClickListener(statusLogItem, statusFragment));
            }
            // Only a verified item with a non-blank authority has its label re-rendered; otherwise
            // the label set above stays.
            if (statusLogItem.verified) {
                String authority = statusLogItem.verificationAuthority;
                if (Intrinsics.areEqual(authority == null ? null : Boolean.valueOf(!StringsKt.isBlank(authority)), Boolean.TRUE)) {
                    String labelFormat = statusLogItem.label;
                    String formattedLabel;
                    if (labelFormat == null) {
                        formattedLabel = null;
                    } else {
                        // The label is used as a format string with the authority as its single
                        // argument, so a %s in the label is replaced by the authority.
                        formattedLabel = String.format(labelFormat, Arrays.copyOf(new Object[]{statusLogItem.verificationAuthority}, 1));
                        Intrinsics.checkNotNullExpressionValue(formattedLabel, "java.lang.String.format(format, *args)");
                    }
                    if (labelView != null) {
                        labelView.setText(formattedLabel == null ? null : HtmlCompat.fromHtml(formattedLabel, HtmlCompat.FROM_HTML_MODE_COMPACT));
                    }
                    if (labelView != null) {
                        Context context = statusFragment.requireContext();
                        // Verified labels also take the exposure_card_verified_report_label colour
                        // from the fragment's context.
                        labelView.setTextColor(context.getColor(R.color.exposure_card_verified_report_label));
                    }
                }
            }
            if (itemTitleView != null) {
                itemTitleView.setText(statusLogItem.title);
            }
            // The same object is stored on the item for StatusLogItemClickListener and invoked
            // once now with the current hidden flag, the same call a tap later makes with the new
            // flag.
            ReadStatusLambda statusLogItemExpander = new ReadStatusLambda(itemView, statusFragment, statusLogItem);
            statusLogItem.onDescriptionToggled = statusLogItemExpander;
            statusLogItemExpander.invoke(statusLogItem.getDescriptionHidden());
            if (container != null) {
                // Index 0 puts each new row on top, so rows appear in reverse array order: items
                // A, B, C show as C, B, A.
                container.addView(itemView, 0);
            }
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(-1, -2);
            layoutParams.setMarginStart(marginPx);
            layoutParams.setMarginEnd(marginPx);
            // 12 dp bottom gap between rows, for example 24 px at density 2.0.
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(1, 12.0f, statusFragment.getResources().getDisplayMetrics());
            itemView.setLayoutParams(layoutParams);
        }
    }
}
