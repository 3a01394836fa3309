/*
 * Shows one help problem as a title-bar caption, a title, a multi-line body and a vertical stack
 * of images. onCreateViewImpl copies the "navigation", "title", "content" and "picUrl" arguments
 * into fields and inflates the layout. onViewCreatedImpl then binds those fields into the views.
 * The arguments must therefore be set before the fragment is shown, as ProblemListFragment does.
 */
package com.cyvorio.rc.modules.cscenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

public class ProblemDetailFragment extends BaseFragment<MainNavigationFragment> {
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    private TextView titleView;
    private TextView contentView;
    private LinearLayout picContainer;

    private String problemTitle;
    private String problemContent;
    private ArrayList<String> picUrls;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle(getArguments().getString("navigation"));
        problemTitle = getArguments().getString("title");
        problemContent = getArguments().getString("content");
        picUrls = getArguments().getStringArrayList("picUrl");
        View view = View.inflate(getActivity(), R.layout.cs_problem_detail_layou, null);
        return view;
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.problem_detail_title);
        titleView.setText(problemTitle);

        contentView = (TextView) view.findViewById(R.id.problem_detail_content);
        // Turns each literal two-character backslash-n into a real line break, so content stored
        // as a\nb with a literal backslash shows as two lines, "a" and "b".
        contentView.setText(problemContent.replace("\\n", "\n"));

        picContainer = (LinearLayout) view.findViewById(R.id.id_detail_iv);
        // A null or empty list adds no images and leaves the container as inflated.
        if (picUrls != null && picUrls.size() > 0) {
            for (int i = 0; i < picUrls.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                // With width MATCH_PARENT and height WRAP_CONTENT, adjustViewBounds lets each
                // image's height follow the loaded picture's aspect ratio.
                imageView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams lp = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(lp);
                ImageLoader.getInstance().loadImage(picUrls.get(i), imageView, 0);
                picContainer.addView(imageView);
            }
        }

    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);
    }


}
