/*
 * Shows one help topic: a title, then for each entry an optional line of text followed by its
 * images, fetched by URL. On start it asks HelpV2Activity to load the topic named by the "id"
 * argument, and the activity returns it through showTopic. After recreation it first tries the
 * topic the activity already holds and loads again only if that is null. showTopic rebuilds the
 * dynamic content from scratch on every call.
 */
package app.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvelor.models.NamedListGroup;
import com.dalvelor.tvlistings.HelpV2Activity;
import com.dalvelor.tvlistings.R;

public class HelpDetailsFragment extends Fragment {

    /**
     * Kept so onCreateView inflates the layout only once per fragment instance.
     */
    View rootView = null;
    /**
     * The last topic passed to showTopic, or the one taken back from the activity on restore.
     */
    private NamedListGroup helpTopic = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_help_v2_details, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            helpTopic = ((HelpV2Activity)getActivity()).getHelpTopic();
            if (helpTopic != null) {
                showTopic(helpTopic);
                return;
            }
        }

        Bundle args = getArguments();
        String topicId = args.getString("id");
        ((HelpV2Activity)getActivity()).loadHelpTopic(topicId);
    }

    /**
     * Multiplies by the screen density and rounds to the nearest pixel. At density 2.75, 5 dp
     * becomes 13.75, which rounds to 14 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void showTopic(NamedListGroup topic) {
            helpTopic = topic;

            // The loading panel is hidden before the null check, so a null topic still ends the
            // loading state and shows no_data instead.
            View loadingPanel = rootView.findViewById(R.id.loading_panel);
            loadingPanel.setVisibility(View.GONE);

            ((HelpV2Activity) getActivity()).setTitleAndSubtitle("Help", "");

            if (topic == null) {
                rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                return;
            } else {
                rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
            }
            TextView titleView = rootView.findViewById(R.id.title);
            titleView.setText(topic.getTitle());

            LinearLayout linearLayout = rootView.findViewById(R.id.dynamic_content);
            // Removes views left by an earlier call, so repeated showTopic calls do not stack
            // content.
            linearLayout.removeAllViews();

            TextView textView;
            LinearLayout.LayoutParams layoutParams;

            for (NamedListGroup.GroupEntry entry : topic.getEntries()) {

                // An entry with an empty name gets no text line, only its images.
                if (!"".equals(entry.getName())) {
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));

                    textView = new TextView(getContext());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    textView.setTextColor(getResources().getColor(R.color.textColorSecondary));
                    // Adds 2 dp of extra line spacing, converted to pixels, with a multiplier of
                    // 1.
                    textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 1);
                    textView.setLayoutParams(layoutParams);
                    textView.setText(entry.getName());
                    linearLayout.addView(textView);
                }

                // Each value is a picture id appended to a fixed base URL. Each one gets an image
                // view 280 dp wide, centred horizontally.
                for (String pictureId : entry.getValues()) {
                    layoutParams = new LinearLayout.LayoutParams(dpToPx(280), LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(dpToPx(5), dpToPx(20), dpToPx(5), dpToPx(15));
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

                    ImageView imageView = new ImageView(getContext());
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The view is added before its image starts loading, so images keep entry
                    // order however their downloads finish.
                    linearLayout.addView(imageView);

                    String url = "http://helpdocs.example/help/" + pictureId;


                    // DATA caches the downloaded source bytes on disk. dontTransform skips Glide's
                    // own transformations, leaving the fitting to the view's FIT_CENTER.
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                            .dontAnimate()
                            .dontTransform();

                    com.bumptech.glide.Glide
                            .with(getContext())
                            .load(url)
                            .apply(options)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
                }
            }
    }
}
