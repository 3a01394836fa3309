/*
 * Shows an essay passage read-only on its own slidable screen. open() packs a title and the
 * content into the fragment arguments, and onCreateImpl reads them back into fields. After the
 * view exists, bindContent styles the title bar and renders the content. The arguments are read in
 * onCreateImpl, before the view is built, so the fields are filled by the time bindContent uses
 * them.
 */
package com.cyvorio.rc.modules.homework.exam;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.coretext.model.Units;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

public class ReadEssayFragment extends BaseFragment<MainNavigationFragment> {

  private String title;
  private String content;

  @AttachViewId(R.id.ll_container)
  private LinearLayout containerLayout;
  @AttachViewId(R.id.content_question_view)
  private QuestionTextView questionView;
  
  public static void open(BaseFragment from, String title, String content) {
    // Nothing opens without a source fragment or with null or empty content. A null or empty title
    // is still allowed.
    if (from == null || TextUtils.isEmpty(content)) return;

    Bundle bundle = new Bundle();
    bundle.putString("TITLE", title);
    bundle.putString("CONTENT", content);
    BaseFragment fragment = BaseFragment.newFragment(from.getContext(), ReadEssayFragment.class);
    fragment.setArguments(bundle);
    from.showFragment(fragment);
  }

  @Override
  public void onCreateImpl(Bundle bundle) {
    super.onCreateImpl(bundle);
    setSlideable(true);
    loadArguments();
  }

  /**
   * Without arguments, title and content stay null.
   */
  private void loadArguments() {
    if (getArguments() != null) {
      title = getArguments().getString("TITLE");
      content = getArguments().getString("CONTENT");
    }
  }

  @Override
  public View onCreateViewImpl(Bundle savedInstanceState) {
    return View.inflate(getActivity(), R.layout.fragment_read_essay, null);
  }

  @Override
  public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
    super.onViewCreatedImpl(view, savedInstanceState);
    
    bindContent();
  }

  private void bindContent() {
    // The title bar is restyled each time the view is created, and its title is set from the
    // argument.
    getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.title_bar_back_blue);
    getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4f6171));
    getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
    getUIFragmentHelper().getTitleBar().setTitle(title);

    // The content is rendered into the container layout at 16 dp and cannot be edited.
    questionView.getBuilder(containerLayout, "", content).setFontSize(Units.ONE_DP * 16)
            .setEditable(false).build();
  }
}
