/*
 * Shows one book of a reading task, built from the book_info argument, and sends each tap to the
 * right page. Sections are added as text rows with their star counts. The first row reads the
 * book, downloading its package through the shared DownloadManager when the unpacked folder is
 * missing; the other rows open the graded play scene. The change-book button shows only when the
 * book allows it and opens book selection. Every route first reports a short action string to the
 * optional OnBookActionListener.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.ExperienceMissionInfo;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.MainPlayFragment;
import com.cyvorio.rc.student.pk.R;

import java.io.File;

/**
 * 任务页里的一本书：封面、简介和各章节的星星；点章节去答题，可换书时能去选书
 */
public class GradedBookItemFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.iv_book_cover)
    ImageView coverImage;
    @AttachViewId(R.id.tv_book_name)
    TextView nameText;
    @AttachViewId(R.id.tv_book_desc)
    TextView descText;
    @AttachViewId(R.id.ll_sections)
    LinearLayout sectionLayout;
    @AttachViewId(R.id.tv_change_book)
    TextView changeBookButton;

    /**
     * Set from the arguments in onViewCreatedImpl and used by every click path after that.
     * book_info must be present and carry a readTaskList, or building the view throws.
     */
    private ExperienceMissionInfo.ReadBookItem bookInfo;
    private OnBookActionListener onBookActionListener;

    public void setOnBookActionListener(OnBookActionListener listener) {
        this.onBookActionListener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_book_page, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        bookInfo = (ExperienceMissionInfo.ReadBookItem) getArguments().getSerializable("book_info");
        nameText.setText(bookInfo.name);
        descText.setText(bookInfo.description);
        ImageLoader.getInstance().loadImage(bookInfo.imgUrl, coverImage, 0);
        // Clears old rows so that rebuilding the view does not add the sections twice.
        sectionLayout.removeAllViews();
        for (final ExperienceMissionInfo.SectionItem section : bookInfo.readTaskList) {
            TextView sectionView = new TextView(getContext());
            sectionView.setText(section.name + "  " + section.star + "颗星");
            sectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compared by identity against the first list element, so only that entry
                    // opens the reader and every later one opens the play scene.
                    if (section == bookInfo.readTaskList.get(0)) {
                        readBook();
                    } else {
                        openSection(section);
                    }
                }
            });
            sectionLayout.addView(sectionView);
        }
        // Hidden with GONE when the book can't be changed. The click listener is still set, but a
        // hidden button can't be tapped.
        changeBookButton.setVisibility(bookInfo.canChange ? View.VISIBLE : View.GONE);
        changeBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAction("change_book");
                Bundle args = new Bundle();
                // Only the current book's id is passed; the selection page gets no other state
                // from here.
                args.putString("defaultBookId", bookInfo.bookId);
                GradedSelectBookFragment fragment = BaseFragment.newFragment(getActivity(), GradedSelectBookFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        });
    }

    /**
     * The book's first section is reading it: the reader (which hands it in under that section) opens once the book's
     * package is downloaded and unpacked.
     */
    private void readBook() {
        notifyAction("read_book");
        // An existing unpack folder for this package url means the book is ready, so the reader
        // opens at once with no download.
        if (new File(FileUtils2.getUnzipPath(bookInfo.bagUrl)).exists()) {
            openReader();
        } else {
            DownloadManager manager = DownloadManager.getInstance();
            // The listener is added before the task so its completion can't be missed. It stays on
            // the shared manager until onComplete sees this book's task.
            manager.addListener(downloadListener);
            // The task id is derived from the package url, the same way onComplete derives it to
            // recognise this download. The file goes to the zip path of that url.
            manager.addTask(manager.getTaskId(bookInfo.bagUrl), "read_book_task", bookInfo.bagUrl, FileUtils2.getZipPath(bookInfo.bagUrl));
        }
    }

    private void openReader() {
        Bundle args = new Bundle();
        args.putSerializable("params_book_info", bookInfo);
        CartoonReaderFragment reader = BaseFragment.newFragment(getActivity(), CartoonReaderFragment.class);
        reader.setArguments(args);
        showFragment(reader);
    }

    private final DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {
        @Override
        public void onReady(DownloadTask task) {
        }

        @Override
        public void onStart(DownloadTask task, long downloaded, long total) {
        }

        @Override
        public void onProgress(DownloadTask task, long downloaded, long total) {
        }

        @Override
        public void onComplete(DownloadTask task, final int reason) {
            // Completions of other tasks on the shared manager are ignored by comparing ids
            // derived from bagUrl.
            if (!task.getTaskId().equals(DownloadManager.getInstance().getTaskId(bookInfo.bagUrl))) {
                return;
            }
            DownloadManager.getInstance().removeListener(this);
            // View.post moves opening the reader to the UI thread. It runs only for reason 0 and
            // while the fragment is still added, so a download that ends after the page has closed
            // opens nothing.
            sectionLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (reason == 0 && isAdded()) {
                        openReader();
                    }
                }
            });
        }
    };

    /**
     * The section's questions run as the graded play scene (18), loaded with key_type 3.
     */
    private void openSection(ExperienceMissionInfo.SectionItem section) {
        notifyAction("play_section");
        Bundle args = new Bundle();
        args.putInt(MainPlayFragment.BUNDLE_ARGS_SCENE, MainPlayFragment.SCENE_GRADED_PLAY);
        args.putInt("key_type", 3);
        args.putString("params_book_id", bookInfo.bookId);
        args.putString("params_section_id", section.sectionId);
        // The play scene gets both the ids and the whole book object.
        args.putSerializable("params_book_info", bookInfo);
        MainPlayFragment playFragment = BaseFragment.newFragment(getActivity(), MainPlayFragment.class);
        playFragment.setAnimationType(AnimationType.ANIM_NONE);
        playFragment.setArguments(args);
        showFragment(playFragment);
    }

    /**
     * A null listener is allowed; the action is then simply not reported.
     */
    private void notifyAction(String action) {
        if (onBookActionListener != null) {
            onBookActionListener.onBookAction(action);
        }
    }

    /**
     * Receives read_book, play_section or change_book, each sent before the matching page opens or
     * the download starts.
     */
    public interface OnBookActionListener {
        void onBookAction(String action);
    }
}
