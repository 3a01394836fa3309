/*
 * Runs a homework screen for one live lesson: the student attaches photos, uploads them one at a
 * time, submits their URLs, and later sees the teacher's grading. The arguments read in
 * onCreateImpl choose the start. A task already marked done loads its evaluation through loadData,
 * with onProcess building the request and onGet passing the result to refreshResult; otherwise the
 * empty upload state is shown. selectedImages is the shared list that the picker, the camera
 * result, the edit buttons and the upload chain all change. refreshImageList copies it into the
 * grid adapter, and an image counts as uploaded once its label holds a URL.
 */
package com.cyvorio.rc.modules.living;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.AccuracGridView;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.base.service.upload.QiniuUploadService;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadParams;
import com.cyvorio.rc.base.bean.EvaluationResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.ImageViewUtils;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.imagepicker.ImageBean;
import com.cyvorio.rc.modules.imagepicker.ImagePickerFragment;
import com.cyvorio.rc.modules.imagepicker.ImagePreviewFragment2;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 习题模块
 */
public class LivingExerciseFragment extends BaseFragment<MainNavigationFragment> {
    private static final String TAG = com.cyvorio.rc.modules.living.LivingExerciseFragment.class.getName();

    /**
     * Ids from the fragment arguments. classId and lessonId build the result URL, all three go
     * into the submit body, and classId is also passed to the course list screen.
     */
    private String classId;
    private String lessonId;
    private String courseId;
    private String courseName;
    /**
     * True when the homework was already submitted, either from the arguments or after
     * onSubmitSuccess. It blocks uploadImages, selects the "pending" tile label and limits when
     * the add tile appears.
     */
    private boolean isDone;
    /**
     * True from the title edit click until finish, or until a delete empties the list. While it is
     * set, the adapter shows selection icons instead of labels.
     */
    private boolean isEditing;
    /**
     * Graded flag. It starts from the argument, refreshResult replaces it with the server status,
     * and it blocks uploads.
     */
    private boolean isMarking;
    /**
     * Used only for a task that is not done; a loaded result supplies its own teacherImg instead.
     */
    private String teacherHeadPhoto;


    /**
     * Target file for the camera capture. showPhotoChooser replaces it before every capture, so
     * onActivityResult adds the path of the most recent request.
     */
    private File photoFile;
    /**
     * Cursor into selectedImages for the sequential upload chain. It is reset to 0 when a run
     * starts, finishes or fails.
     */
    private int uploadIndex;

    @AttachViewId(R.id.picture_gridview)
    private AccuracGridView pictureGrid;

    @AttachViewId(R.id.title_edit)
    private TextView titleEdit;

    @AttachViewId(R.id.exercise_submit)
    private TextView submitButton;

    @AttachViewId(R.id.exercise_result)
    private View resultView;

    @AttachViewId(com.cyvorio.exercise.R.id.middle_star)
    private ImageView middleStar;

    @AttachViewId(com.cyvorio.exercise.R.id.left_star)
    private ImageView leftStar;

    @AttachViewId(com.cyvorio.exercise.R.id.right_star)
    private ImageView rightStar;

    @AttachViewId(R.id.exercise_result_score)
    private TextView scoreView;

    @AttachViewId(R.id.exercise_result_accuracy)
    private TextView accuracyView;

    @AttachViewId(R.id.exercise_result_write)
    private TextView writeView;

    @AttachViewId(R.id.exercise_result_step)
    private TextView stepView;

    @AttachViewId(R.id.teacher_image)
    private ImageView teacherImage;

    @AttachViewId(R.id.teacher_question)
    private TextView teacherQuestion;

    @AttachViewId(R.id.exercise_submit_desc)
    private TextView submitDesc;

    @AttachViewId(R.id.exercise_submit_success)
    private TextView submitSuccess;

    @AttachViewId(R.id.submit_layout)
    private RelativeLayout submitLayout;

    @AttachViewId(R.id.ll_bottom_edit)
    private LinearLayout bottomEditLayout;

    @AttachViewId(R.id.tv_bottom_edit_delete)
    private TextView deleteButton;

    @AttachViewId(R.id.tv_bottom_edit_finish)
    private TextView finishButton;

    @AttachViewId(R.id.ll_join_course_list)
    private View joinCourseList;

    @AttachViewId(R.id.view_line_icon)
    private View viewLineIcon;

    private ImageAdapter adapter;

    /**
     * Kept so an already open chooser can be dismissed before a new one is built.
     */
    private CommonDialog dialog;

    /**
     * Notified after each successful submit, before the view switches to the submitted state.
     */
    private ExerciseCallback callback;

    @AttachViewId(R.id.anima_arrows)
    private LottieAnimationView arrowsAnimation;

    /**
     * Request type codes handed to loadData. onProcess, onGet and onFail branch on them to tell
     * the evaluation load from the homework submit.
     */
    private final int loadRequestType = 1;

    private final int submitRequestType = 2;

    @AttachViewId(R.id.text_title)
    private TextView titleView;

    /**
     * 已经选择的图片
     */
    private List<ImageBean> selectedImages = new ArrayList<ImageBean>();

    /**
     * 准备要删除的items
     */
    private List<ImageBean> checkedImages = new ArrayList<ImageBean>();

    /**
     * Evaluation returned by the load request. It stays null until onGet handles that load, which
     * is only requested when isDone is true at view creation.
     */
    private EvaluationResult exerciseInfo;


    /**
     * Reads the task arguments. The three ids default to "1" when absent, and the two flags
     * default to false.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);

        // Gives photoFile a value from the start; each camera launch later swaps in a fresh file.
        photoFile = createPhotoFile();

        classId = getArguments().getString("living_task_class_id", "1");
        lessonId = getArguments().getString("living_task_lesson_id", "1");
        courseId = getArguments().getString("living_task_course_id", "1");

        isDone = getArguments().getBoolean("living_task_class_is_done", false);
        isMarking = getArguments().getBoolean("living_task_class_is_marking");
        teacherHeadPhoto = getArguments().getString("living_class_teacher_head_photo");

        courseName = getArguments().getString("living_task_course_name");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_living_comp_exercies, null);
    }

    /**
     * Wires the grid, title and edit buttons to clickListener, then either requests the stored
     * evaluation or shows the blank upload state.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        adapter = new ImageAdapter(getActivity());
        pictureGrid.setAdapter(adapter);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onImageItemClick(position);
            }
        });


        view.findViewById(R.id.title_back).setOnClickListener(clickListener);
        view.findViewById(R.id.title_edit).setOnClickListener(clickListener);
        view.findViewById(R.id.exercise_submit).setOnClickListener(clickListener);

        if (!TextUtils.isEmpty(courseName)) {
            titleView.setText(courseName);
        }

        deleteButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        joinCourseList.setOnClickListener(clickListener);
        // Draws the arrow animation at half scale.
        arrowsAnimation.setScale(0.5f);


        // A submitted task fetches its evaluation by class and lesson id, and refreshResult builds
        // the view when it arrives. An unsubmitted task shows only the add tile, and the submit
        // bar stays hidden (state 0) until an image is added.
        if (isDone) {
            loadData(loadRequestType, UPDATE_TYPE_DEFAULT, classId, lessonId);
        } else {
            refreshImageList();
            resultView.setVisibility(View.GONE);
            joinCourseList.setVisibility(View.GONE);
            viewLineIcon.setVisibility(View.GONE);
            setSubmitState(0);
            ImageLoader.getInstance().loadImage(teacherHeadPhoto, new ImageViewTarget(teacherImage), R.drawable.default_teacher_new_icon, null);
        }

    }

    /**
     * Handles every clickable control in the layout, dispatching on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back: {
                    finish();
                    break;
                }
                // Edit mode needs at least one image. Entering it hides the submit bar and
                // rebuilds the grid, so the adapter draws selection icons and the add-tile rule is
                // checked again with isEditing set.
                case R.id.title_edit: {
                    if(selectedImages.size() ==0){
                        ToastUtil.showToast(getActivity(),"还没有添加图片哦~");
                    }else{
                        isEditing = true;
                        titleEdit.setVisibility(View.GONE);
                        bottomEditLayout.setVisibility(View.VISIBLE);
                        submitLayout.setVisibility(View.GONE);
                        refreshImageList();
                    }
                    break;
                }
                case R.id.exercise_submit: {
                    uploadImages();
                    break;
                }
                // Removes every checked image from selectedImages. If nothing is left, edit mode
                // ends and the edit title, bottom bar and submit bar are all hidden. checkedImages
                // is cleared after the rebuild, so the next edit session starts with no checks.
                case R.id.tv_bottom_edit_delete: {
                    if (isEditing && checkedImages.size() > 0) {
                        selectedImages.removeAll(checkedImages);
                    }

                    if (selectedImages.size() == 0) {
                        isEditing = false;
                        titleEdit.setVisibility(View.GONE);
                        bottomEditLayout.setVisibility(View.GONE);
                        submitLayout.setVisibility(View.GONE);
                    }

                    refreshImageList();
                    checkedImages.clear();
                    break;
                }
                // Leaves edit mode, restores the edit title and submit bar, and disables delete
                // until an icon is checked again.
                case R.id.tv_bottom_edit_finish: {
                    isEditing = false;
                    titleEdit.setVisibility(View.VISIBLE);
                    submitLayout.setVisibility(View.VISIBLE);
                    bottomEditLayout.setVisibility(View.GONE);
                    deleteButton.setEnabled(false);
                    refreshImageList();
                    break;
                }
                // Opens the teacher's course list only when the result has isRenew set. It uses
                // the teacher and course ids from the loaded result rather than the argument
                // courseId.
                case R.id.ll_join_course_list:{
                    if(exerciseInfo.isRenew){
                        AnalyticsUtils.trackEventName("b_liveclass_zonghe_result_classlist_click");
                        Bundle bundle = new Bundle();
                        bundle.putString("living_task_class_id", classId);
                        bundle.putString("living_task_teacher_id", exerciseInfo.teacherId);
                        bundle.putString("living_task_course_id", exerciseInfo.courseId);
                        TeacherCourseListFragment fragment = newFragment(getActivity(),
                                TeacherCourseListFragment.class);
                        fragment.setArguments(bundle);
                        fragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                        showFragment(fragment);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs after the evaluation loads. It picks the graded view (state 4, with scores, remark and
     * stars) or the pending view (state 2 when done). It then loads the teacher photo and appends
     * the server's image URLs to selectedImages before rebuilding the grid.
     */
    private void refreshResult() {

        // status 1 means the teacher has graded; this overrides the argument-supplied
        // isMarking so the adapter labels and the refuse check in uploadImages follow the server.
        isMarking = exerciseInfo.status == 1;
        // 如果有批改结果，显示批改界面，否则显示上传图片界面
        if (isMarking) {
            resultView.setVisibility(View.VISIBLE);
            if(exerciseInfo.isRenew){
                joinCourseList.setVisibility(View.VISIBLE);
                viewLineIcon.setVisibility(View.VISIBLE);
            }else{
                joinCourseList.setVisibility(View.GONE);
                viewLineIcon.setVisibility(View.GONE);
            }
            titleEdit.setVisibility(View.GONE);
            stepView.setText("步骤 " + exerciseInfo.stepScore + "分");
            accuracyView.setText("准确 " + exerciseInfo.accuracyScore + "分");
            writeView.setText("书写 " + exerciseInfo.cleanScore + "分");
            scoreView.setText(exerciseInfo.generalScore + "分");
            teacherQuestion.setText(exerciseInfo.teacherName + ":" + exerciseInfo.remark);
            // The star value lights that many stars from the left; see setStarImages for values
            // outside 0 to 3.
            setStarImages(exerciseInfo.star);
            setSubmitState(4);
        } else {
            resultView.setVisibility(View.GONE);
            joinCourseList.setVisibility(View.GONE);
            viewLineIcon.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
            if (isDone) {
                teacherQuestion.setText("老师正在批阅哦");
                setSubmitState(2);
            } else {
                teacherQuestion.setText("请上传老师布置的作业");
                setSubmitState(0);
            }
        }

        // 老师信息
        ImageLoader.getInstance().loadImage(exerciseInfo.teacherImg, new ImageViewTarget(teacherImage), R.drawable.default_teacher_new_icon, null);

        // 填充图片
        if (exerciseInfo.imgList != null && exerciseInfo.imgList.size() > 0) {
            for (int i = 0; i < exerciseInfo.imgList.size(); i++) {
                // The URL serves both as the path the adapter loads and, through setLabel, as the
                // uploaded marker. allImagesUploaded therefore counts these images as done, and a
                // submit sends them back unchanged.
                ImageBean pictureBean = new ImageBean(exerciseInfo.imgList.get(i), false, false);
                pictureBean.setLabel(exerciseInfo.imgList.get(i));
                selectedImages.add(pictureBean);
            }
        }

        refreshImageList();
    }

    /**
     * Maps an upload stage to the visibility of the submit bar. States 1 and 3 look the same: a
     * 79dp bar with the button, description and edit title. State 2 shows only the success text in
     * a 44dp bar, while 0 and 4 hide the bar entirely. Other values change nothing.
     */
    private void setSubmitState(int state) {
        //0：还没有可提交的图片
        //1：已选择图片，但是还没上传
        //2：自己提交到服务器了
        //3：上传失败
        //4:有批改结果
        switch (state) {
            case 0: {
                submitButton.setVisibility(View.GONE);
                titleEdit.setVisibility(View.GONE);
                submitDesc.setVisibility(View.GONE);
                submitSuccess.setVisibility(View.GONE);
                submitLayout.setVisibility(View.GONE);
                break;
            }
            case 1: {
                submitButton.setVisibility(View.VISIBLE);
                titleEdit.setVisibility(View.VISIBLE);
                submitDesc.setVisibility(View.VISIBLE);
                submitSuccess.setVisibility(View.GONE);
                submitLayout.setVisibility(View.VISIBLE);
                submitLayout.getLayoutParams().height = DensityUtils.dip2px(79.0f);
                break;
            }
            case 2: {
                submitButton.setVisibility(View.GONE);
                titleEdit.setVisibility(View.GONE);
                submitDesc.setVisibility(View.GONE);
                submitSuccess.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
                submitLayout.getLayoutParams().height = DensityUtils.dip2px(44.0f);
                break;
            }
            case 3: {
                submitButton.setVisibility(View.VISIBLE);
                titleEdit.setVisibility(View.VISIBLE);
                submitDesc.setVisibility(View.VISIBLE);
                submitSuccess.setVisibility(View.GONE);
                submitLayout.setVisibility(View.VISIBLE);
                submitLayout.getLayoutParams().height = DensityUtils.dip2px(79.0f);
                break;
            }
            case 4: {
                submitButton.setVisibility(View.GONE);
                titleEdit.setVisibility(View.GONE);
                submitDesc.setVisibility(View.GONE);
                submitSuccess.setVisibility(View.GONE);
                submitLayout.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 设置星星
     */
    private void setStarImages(int rate) {
        switch (rate) {
            case 0: {
                leftStar.setImageResource(R.drawable.graded_result_no_star_left);
                middleStar.setImageResource(R.drawable.graded_result_no_star_middle);
                rightStar.setImageResource(R.drawable.graded_result_no_star_right);
                break;
            }
            case 1: {
                leftStar.setImageResource(com.cyvorio.exercise.R.drawable.exercise_result_star_left);
                middleStar.setImageResource(R.drawable.graded_result_no_star_middle);
                rightStar.setImageResource(R.drawable.graded_result_no_star_right);
                break;
            }
            case 2: {
                leftStar.setImageResource(com.cyvorio.exercise.R.drawable.exercise_result_star_left);
                middleStar.setImageResource(com.cyvorio.exercise.R.drawable.exercise_result_star_middle);
                rightStar.setImageResource(R.drawable.graded_result_no_star_right);
                break;
            }
            case 3: {
                leftStar.setImageResource(com.cyvorio.exercise.R.drawable.exercise_result_star_left);
                middleStar.setImageResource(com.cyvorio.exercise.R.drawable.exercise_result_star_middle);
                rightStar.setImageResource(com.cyvorio.exercise.R.drawable.exercise_result_star_right);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing for a submitted or graded task or an empty list. Otherwise it shows a
     * transparent loading overlay and starts the upload chain at the first image.
     */
    private void uploadImages() {
        if (isDone || isMarking || selectedImages.size() == 0) {
            return;
        }

        getLoadingView().setBackgroundColor(Color.TRANSPARENT);
        getUIFragmentHelper().getLoadingViewWidget().showLoading("图片上传中...");
        uploadIndex = 0;
        uploadNext();
    }

    /**
     * Posts the ids plus the labels in list order, for example imageList [url1, url2] for two
     * uploaded images. A JSONException is only printed, and whatever was built so far is still
     * sent.
     */
    private void submitHomework() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("courseId", courseId);
            jsonObject.put("classId", classId);
            jsonObject.put("lessonId", lessonId);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selectedImages.size(); i++) {
                jsonArray.put(selectedImages.get(i).getLabel());
            }
            jsonObject.put("imageList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadData(submitRequestType, 2, jsonObject.toString());
    }

    /**
     * One step of the upload chain, driven by uploadIndex. Once every item has a label, it hides
     * the loading overlay and submits. Otherwise, an item that already has a label is skipped by
     * advancing the index. An unlabelled local file is compressed and uploaded, and its success
     * handler stores the URL as the label and moves on. Example with three images where the second
     * already has a URL: index 0 uploads, index 1 is skipped, and index 2 uploads, after which the
     * check passes and submitHomework runs.
     */
    private void uploadNext() {
        if (allImagesUploaded()) {
            showContent();
            uploadIndex = 0;
            submitHomework();
            return;
        }

        QiniuUploadService qiniuUploadService = (QiniuUploadService) getSystemService("com.cyvorio.service.upload_qiniu");
        // Every item before uploadIndex already has a label, so an unlabelled one lies at or after
        // it. This keeps the get in range while the list is not changed during the run.
        final ImageBean bean = selectedImages.get(uploadIndex);
        String path = bean.getPath();
        if (!TextUtils.isEmpty(bean.getLabel())) {
            uploadIndex++;
            uploadNext();
        } else {
            File file = new File(path);
            if (file.exists()) {
                byte[] uploadData = ImageViewUtils.compressImage(file.getPath(), 200, 600, 800);
                qiniuUploadService.upload(new UploadParams(1, uploadData), new UploadListener() {
                    @Override
                    public void onStart(UploadParams params) {

                    }

                    @Override
                    public void onProgress(UploadParams params, double percent) {

                    }

                    @Override
                    public void onSuccess(UploadParams params, String urlAfter) {
                        final String url = urlAfter;
                        // Moves to the UI thread before touching views, the shared list or
                        // uploadIndex.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a non-empty URL marks the bean as uploaded and continues
                                // the chain.
                                if (!TextUtils.isEmpty(url)) {
                                    bean.setLabel(url);
                                    // Checks the whole list rather than the index, so the chain
                                    // stops as soon as no unlabelled item remains, even when later
                                    // items were already labelled.
                                    if (allImagesUploaded()) {
                                        showContent();
                                        uploadIndex = 0;
                                        submitHomework();
                                    } else {
                                        uploadIndex += 1;
                                        uploadNext();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(UploadParams params, int errorCode, String url, String errorMsg) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Images uploaded earlier in this run keep their labels, so
                                // pressing submit again uploads only the ones still missing a URL.
                                uploadIndex = 0;
                                showContent();
                                ToastUtil.showToast(getActivity(), "上传失败");
                                setSubmitState(3);
                            }
                        });
                    }

                    @Override
                    public void onCancelled(UploadParams params, int errorCode, String url, String errorMsg) {

                    }
                });
            } else {
                // A missing local file fails the whole batch with state 3; like the upload
                // failure path, showContent is called here.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadIndex = 0;
                        showContent();
                        setSubmitState(3);
                        ToastUtil.showToast(getActivity(), "上传失败");
                    }
                });
            }
        }

    }

    /**
     * True when every item has a non-empty label, and also for an empty list; uploadImages never
     * starts a run on an empty list.
     */
    private boolean allImagesUploaded() {
        for (int i = 0; i < selectedImages.size(); i++) {
            if (TextUtils.isEmpty(selectedImages.get(i).getLabel())) {
                return false;
            }
        }
        return true;
    }

    // 如果是加号 弹出拍照/相册选择框 如果不是加号 打开预览fragment
    private void onImageItemClick(int position) {
        // An item with an empty path is treated as the add tile and opens the photo chooser; any
        // other item opens the preview.
        ImageBean bean = adapter.getItem(position);
        if (TextUtils.isEmpty(bean.getPath())) {
            showPhotoChooser();
        } else {
            openImagePreview(position);
        }
    }

    // 打开预览fragment
    private void openImagePreview(int startIndex) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("images", (ArrayList<ImageBean>) selectedImages);
        arguments.putInt("index", startIndex);
        ImagePreviewFragment2 fragment = ImagePreviewFragment2.newFragment(getActivity(), ImagePreviewFragment2.class);
        fragment.setArguments(arguments);
        showFragment(fragment);
    }

    /**
     * The limit of 10 matches the cap in refreshImageList, which stops offering the add tile at 10
     * images. The callback rebuilds the grid from selectedImages and reads the list it receives
     * only to check it for null.
     */
    private void showImagePicker() {
        Bundle args = new Bundle();
        args.putInt("limit", 10);
        args.putSerializable("images", (ArrayList<ImageBean>) selectedImages);
        ImagePickerFragment pickerFragment = (ImagePickerFragment) Fragment.instantiate(getActivity(),
                ImagePickerFragment.class.getName(), args);
        pickerFragment.setSelectCallback(new ImagePickerFragment.SelectCallback() {
            @Override
            public void onSelected(List<ImageBean> images) {
                if (images != null) {
                    refreshImageList();
                    setSubmitState(1);
                }
            }
        });
        showFragment(pickerFragment);
    }

    /**
     * Code 160 matches the camera launch in showPhotoChooser. On success, the captured file is
     * added as a local image and the submit bar switches to state 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 160 && resultCode == Activity.RESULT_OK) {
            ImageBean bean = new ImageBean(photoFile.getAbsolutePath(), true, true);
            selectedImages.add(bean);
            refreshImageList();
            //显示提交布局
            setSubmitState(1);
        }
    }

    /**
     * Builds a name from the lesson id, the current millis and a random number from 0 to 9999. For
     * example, lesson "42", millis 5000 and random 0.1234 give "42_5000_1234.jpg" in the photo
     * directory.
     */
    private File createPhotoFile() {
        String imageFileName = lessonId + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + "" +
                "" + ".jpg";
        return new File(StorageUtils.getPhotoDir(), imageFileName);
    }

    /**
     * Item 0 launches the camera with a new output file, and item 1 opens the gallery picker. Any
     * chooser still showing is dismissed first so that only one is open.
     */
    private void showPhotoChooser() {
        List<DialogHelper.DialogListItem> items = new ArrayList<>();
        items.add(new DialogHelper.DialogListItem("拍照", ""));
        items.add(new DialogHelper.DialogListItem("相册", ""));

        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }

        dialog = DialogHelper.showListDialog(getActivity(), "", items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean takePhoto = position == 0;
                if (takePhoto) {
                    photoFile = createPhotoFile();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(intent, 160);
                } else if (position == 1) {
                    showImagePicker();
                }
                dialog.dismiss();
            }
        });
        if (!dialog.isShown()) {
            dialog.show(this);
        }
    }

    /**
     * After a successful submit, the callback is notified, the task is marked done and edit mode
     * ends. The bar shows the success text, and the grid is rebuilt without the add tile and with
     * "pending" labels.
     */
    private void onSubmitSuccess() {
        if (callback != null) {
            callback.onSubmitted();
        }
        isDone = true;
        isEditing = false;
        setSubmitState(2);
        refreshImageList();
    }

    /**
     * 刷新列表显示
     */
    private void refreshImageList() {
        List<ImageBean> list = new ArrayList<>();
        list.addAll(selectedImages);

        //没有批阅结果的或者是可编辑的
        if (selectedImages.size() < 10 && (!isDone || (isDone && !isMarking && isEditing))) {
            list.add(new ImageBean());
        }
        adapter.setItems(list);
    }

    /**
     * Builds the GET for the evaluation from params[0] and params[1] (class and lesson id), or the
     * POST whose body is the JSON string in params[0]. Any other type returns null.
     */
    @Override
    public DataResponse onProcess(int type, int updateType, Object... params) {
        if (type == loadRequestType) {
            AnalyticsUtils.trackEventName("b_liveclass_zonghe_result_load");
            String url = ApiUrls.getLivingExerciseResultUrl((String) params[0], (String) params[1]);
            return new RequestBuilder<EvaluationResult>().get(url, new EvaluationResult(), -1L);
        } else if (type == submitRequestType) {
            String url = ApiUrls.getSubmitDayPracticeQuestionUrl();
            return new RequestBuilder<DataResponse>().post(url, null, (String) params[0], new DataResponse());
        }
        return null;
    }

    /**
     * A loaded evaluation is stored and rendered, and a successful submit moves the screen to the
     * submitted state.
     */
    @Override
    public void onGet(int type, int updateType, DataResponse result, Object... params) {
        super.onGet(type, updateType, result, params);
        if (type == loadRequestType) {
            exerciseInfo = (EvaluationResult) result;
            refreshResult();
        } else if (type == submitRequestType) {
            onSubmitSuccess();
        }
    }

    /**
     * Only submit failures get a toast and state 3, which leaves the submit button available for
     * another try; load failures are left to the base class.
     */
    @Override
    public void onFail(int type, int updateType, DataResponse result, Object... params) {
        super.onFail(type, updateType, result, params);
        if (type == submitRequestType) {
            ToastUtil.showToast(getActivity(), "上传失败");
            setSubmitState(3);
        }
    }

    public void setCallback(ExerciseCallback callback) {
        this.callback = callback;
    }

    /**
     * Lets a host react once a submit has succeeded.
     */
    public interface ExerciseCallback {
        public void onSubmitted();
    }

    /**
     * Caches the three child views of a grid cell on the cell's tag, so a recycled cell skips the
     * lookups.
     */
    class ViewHolder {
        public ImageView imageView;
        public ImageView editIcon;
        public TextView labelText;
    }

    /**
     * Draws selectedImages plus the optional add tile. Labels and edit icons follow the fragment's
     * isMarking, isDone and isEditing flags at bind time.
     */
    class ImageAdapter extends BaseListAdapter<ImageBean> {
        public ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.layout_living_exercise_pcture_item, null);
                holder.imageView = (ImageView) view.findViewById(R.id.exercise_image);
                holder.editIcon = (ImageView) view.findViewById(R.id.exercise_image_edit);
                holder.labelText = (TextView) view.findViewById(R.id.exercise_label);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Only binds the row when the parent's child count equals position, i.e. the row being
            // appended during layout; other calls return the view unbound, which avoids repeated
            // image loads for position 0 that grid measuring triggers. Rows that fail this check
            // keep whatever a recycled view last showed.
            if (viewGroup.getChildCount() == position) {
                final ImageBean bean = getItem(position);
                //加号
                if (TextUtils.isEmpty(bean.getPath())) {
                    holder.imageView.setImageResource(R.drawable.icon_living_add_picture);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                    holder.editIcon.setVisibility(View.GONE);
                    holder.labelText.setVisibility(View.GONE);
                } else {
                    //真实照片
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    if (bean.isLocal()) {
                        ImageLoader.getInstance().loadImage("file://" + bean.getPath(), holder.imageView, 0);
                    } else {
                        ImageLoader.getInstance().loadImage(bean.getPath(), holder.imageView, 0);
                    }

                    // Graded tasks show the "corrected" label and submitted ungraded tasks the
                    // "pending" label; unsubmitted tasks show none.
                    if (isMarking) {
                        holder.labelText.setText("已批改");
                        holder.labelText.setVisibility(View.VISIBLE);
                        holder.labelText.setBackgroundResource(R.drawable.bg_living_label_correct);
                    } else if (isDone && !isMarking) {
                        holder.labelText.setText("待批改");
                        holder.labelText.setVisibility(View.VISIBLE);
                        holder.labelText.setBackgroundResource(R.drawable.bg_living_label_uncorrect);
                    } else {
                        holder.labelText.setVisibility(View.GONE);
                    }

                    // In edit mode the label gives way to a check icon whose selected state
                    // mirrors checkedImages. Each tap toggles membership, enables delete only
                    // while something is checked, and notifies the adapter so the cells redraw.
                    if (isEditing) {
                        holder.labelText.setVisibility(View.GONE);
                        holder.editIcon.setSelected(checkedImages.contains(bean));
                        holder.editIcon.setVisibility(View.VISIBLE);
                        holder.editIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (checkedImages.contains(bean)) {
                                    checkedImages.remove(bean);
                                } else {
                                    checkedImages.add(bean);
                                }
                                if (checkedImages.size() == 0) {
                                    deleteButton.setEnabled(false);
                                } else {
                                    deleteButton.setEnabled(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        holder.editIcon.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }

}
