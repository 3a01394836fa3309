/*
 * Lists hot help problems as tappable rows and opens ProblemDetailFragment for the one tapped.
 * onCreateViewImpl reads the "title" string and the "content" parcelable list of HotProblemItem
 * from the arguments. onViewCreatedImpl then inflates one row per item into the container. Each
 * row keeps its list index as a view tag, and the click handler uses that index to pack the item's
 * title, content and picture URLs into the detail fragment's arguments.
 */
package com.cyvorio.rc.modules.cscenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.cscenter.bean.CsCenterInfo.HotProblemItem;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ProblemListFragment extends BaseFragment<MainNavigationFragment> {
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    private String listTitle;
    private List<HotProblemItem> problemItems;
    private LinearLayout listContainer;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        listTitle = getArguments().getString("title");
        problemItems = getArguments().getParcelableArrayList("content");
        getTitleBar().setTitle(listTitle);
        View view = View.inflate(getActivity(), R.layout.cs_problem_list_layout, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        renderProblems(view);
    }

    private void renderProblems(View view) {
        listContainer = (LinearLayout) view.findViewById(R.id.hot_problem_list_container);
        // Clearing first keeps a second render from stacking duplicate rows below the old ones.
        listContainer.removeAllViews();
        // A null list leaves the container empty; a null item still gets a row, with its text left
        // as inflated.
        if (problemItems != null) {
            for (int i = 0; i < problemItems.size(); i++) {
                HotProblemItem item = problemItems.get(i);
                View linearlayout = View.inflate(getActivity(),
                        R.layout.cs_hot_issues_item, null);

                View selectArea = linearlayout.findViewById(R.id.problem_item_self);

                View arrowImg = linearlayout.findViewById(R.id.hot_issue_item_icon);
                arrowImg.setVisibility(View.GONE);
                TextView content = (TextView) (linearlayout.findViewById(R.id.hot_issue_item_text));
                // Only the left padding is replaced, taken from a dimension resource; the other
                // three sides keep the layout's values.
                content.setPadding(getResources().getDimensionPixelSize(R.dimen.cs_center_icon_gray_padding_left),
                        content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom());
                if (item != null) {
                    content.setText(item.getTitle());
                }

                // The index is boxed to an Integer here and unboxed in onClick, so the handler
                // reads problemItems by position at tap time; for example, the third row carries
                // tag 2.
                selectArea.setTag(i);
                selectArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        HotProblemItem item = problemItems.get(index);
                        Bundle bundle = new Bundle();
                        // These keys match the ones ProblemDetailFragment reads; "navigation"
                        // becomes its title-bar text and is the same for every problem.
                        bundle.putString("navigation", "问题详情");
                        bundle.putString("title", item.getTitle());
                        bundle.putString("content", item.getContent());
                        bundle.putStringArrayList("picUrl", item.getPicUrls());
                        ProblemDetailFragment fragment = BaseFragment.newFragment(getActivity(), ProblemDetailFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                });

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                listContainer.addView(linearlayout, lp);
            }
        }
    }
}
