/*
 * Shows one photographed homework page while it is compressed, uploaded and checked remotely, then
 * displays per-question marks that the user can overturn. A CompressTask shrinks the image off the
 * UI thread, uploadImage sends it through the upload service, and the returned URL is registered
 * with action 2, whose response supplies the image and task ids. Action 1 then polls through
 * pollHandler for the recognition result until it finishes, fails or passes the configured
 * timeout, and action 0 posts each manual correction. Within this class status is assigned only by
 * switchState, and the back key, back icon and retry button all branch on it. comeFrom picks
 * homework or task URLs and decides whether results can be submitted and statistics sent.
 */
package com.cyvorio.rc.modules.homeworkCheck;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.ScanCheckView;
import cn.cyvorio.scanthing.ScanRegion;
import cn.cyvorio.scanthing.model.TaskInfo;
import com.cyvorio.base.bean.UploadResult;
import cn.cyvorio.scanthing.util.ScanImageUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.base.service.upload.QiniuUploadService;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadParams;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.homeworkCheck.dialog.CorrectionDialog;
import com.cyvorio.rc.modules.homeworkCheck.dialog.CorrectionDialogFactory;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.DialogHelper;

import org.json.JSONObject;

/**
 * Requests run through the base fragment's onProcess, onGet and onFail callbacks. Each is keyed by
 * the action id given to loadData: 0 correction, 1 poll, 2 register upload, 3 submit.
 */
public class SingleHomeworkCheckFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.id_check_result_tv)
    private TextView resultText;

    @AttachViewId(R.id.id_result_pic)
    private ScanCheckView scanView;

    @AttachViewId(R.id.id_change_tip)
    private View changeTip;

    @AttachViewId(R.id.id_bottom_btn_rl)
    private View bottomBtnLayout;

    @AttachViewId(R.id.id_bottom_progress_ll)
    private View bottomProgressLayout;

    @AttachViewId(R.id.id_bottom_progress_im)
    private LottieAnimationView progressAnimation;

    @AttachViewId(R.id.id_retry_take)
    private View retryTakeView;

    @AttachViewId(R.id.id_retry_tv)
    private TextView retryText;

    @AttachViewId(R.id.id_start_start_tv)
    private View startView;

    @AttachViewId(R.id.id_desc_tv)
    private TextView descText;

    @AttachViewId(R.id.id_check_pic_iv)
    private ImageView checkPicImage;

    @AttachViewId(R.id.id_bottom_rl)
    private View bottomLayout;

    @AttachViewId(R.id.id_checking_ani)
    private ImageView checkingAnim;

    /**
     * Looked up in onCreateImpl. It uploads the compressed image and is asked to cancel that
     * upload in onDestroyImpl.
     */
    private QiniuUploadService uploadService;

    /**
     * Starts at -1, which no switchState case sets. A back press before the first state change
     * therefore just finishes, with no statistics.
     */
    public int status = -1;//0,正在检查；1，本页检查完毕；2，上传失败；3，识别失败
    /**
     * Created either from the start button or directly in onViewCreatedImpl, and cancelled in
     * onDestroyImpl if it has not already been cancelled.
     */
    private CompressTask compressTask;
    /**
     * Remote URL delivered by the upload service's onSuccess. switchState(1) draws answer regions
     * only when it is non-empty, and action 3 submits it.
     */
    private String imageUrl;

    /**
     * Latest poll response. Its counts seed the totals when status is 1, and its answerRegions are
     * drawn over the image in state 1.
     */
    private TaskInfo ocrResult;
    /**
     * Kept only so onDestroyImpl can cancel the running upload by its task id.
     */
    private UploadParams uploadTask;
    /**
     * Overwritten from the finished poll result. Each correction then moves one unit between the
     * two counts, so their sum stays the same.
     */
    private int correctCount = 0;
    private int wrongCount = 0;
    private String homeworkId;
    private CorrectionDialog resultDialog;
    /**
     * taskId and imageId stay 0 until the action 2 response is parsed. They then key the poll,
     * correction and upload-result URLs.
     */
    private int taskId = 0;
    private int imageId = 0;
    private UploadResult uploadResult;
    private ExitCallback exitCallback;
    /**
     * Read from preferences with a default of 20. It is converted to milliseconds when compared
     * against polling time.
     */
    private int timeoutSeconds;

    public void setExitCallback(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public interface ExitCallback {
        void onExit();
    }

    private int comeFrom = 1;//1，来自家庭作业
    /**
     * Read only when comeFrom is 1. A value of 0 shows the preview with retake and start buttons,
     * and any other value starts compression immediately.
     */
    private int sourceFrom=1;
    /**
     * Local photo path from the arguments. CompressTask replaces it with the compressed file's
     * path before uploading.
     */
    private String imagePath="";

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The upload service is fetched from the host activity under a custom service name and
        // cast. The lint suppression above covers the name not being a platform constant.
        uploadService = (QiniuUploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // All launch options come from the arguments bundle. homeworkId defaults to "0", comeFrom
        // and sourceFrom default to 1, and image_path has no default.
        homeworkId = getArguments().getString("bundle.key.homework.id", "0");
        imagePath = getArguments().getString("image_path");
        comeFrom = getArguments().getInt("fragment_come_from", 1);
        sourceFrom=getArguments().getInt("source_come_from",1);
        timeoutSeconds = PrefsUtils.getInt("orc_over_time", 20);
        return View.inflate(getContext(), R.layout.fragment_homework_photo_check_single_result, null);
    }

    /**
     * Mirrors the title-bar back icon. While checking it asks before quitting; when finished it
     * offers the exit dialog only for homework; on failure states it logs the matching statistic
     * and closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (status == 0) {
                showQuitDialog();
                if (isHomeworkMode()) {
                    StatsReporter.sendStats("600018", null, false);
                }
            } else if (status == 1) {
                if (comeFrom == 1) {
                    showExitDialog();
                } else {
                    finish();
                }

                if (isHomeworkMode()) {
                    StatsReporter.sendStats("600022", null, false);
                }
            } else {
                if (status == 2) {
                    if (isHomeworkMode()) {
                        StatsReporter.sendStats("600031", null, false);
                    }
                } else if (status == 3) {
                    if (isHomeworkMode()) {
                        StatsReporter.sendStats("600028", null, false);
                    }
                }
                finish();
            }

            // Every back press is consumed here, even when the dialog was shown and the fragment
            // stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Both choices behave the same: dismiss if shown, run exitCallback and finish. So the dialog
     * only informs the user that the upload goes ahead.
     */
    private void showExitDialog() {
        final CommonDialog exitDialog;
        exitDialog = DialogHelper.showHtmlMessageDialog(getActivity(), "提示", "确定", "取消", "退出后作业也会被上传", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int which) {
                if (which == 0) {
                    if (dialog.isShown()) {
                        dialog.dismiss();
                    }
                    exitCallback.onExit();
                    finish();
                } else {
                    if (dialog.isShown()) {
                        dialog.dismiss();
                    }
                    exitCallback.onExit();
                    finish();
                }
            }
        });

        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.show(this);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The back icon uses the same status branching as onKeyDown, so a change to one should be
        // made in both.
        view.findViewById(com.cyvorio.rc.student.pk.R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == 0) {
                    showQuitDialog();
                    if (isHomeworkMode()) {
                        StatsReporter.sendStats("600018", null, false);
                    }
                } else if (status == 1) {
                    if (comeFrom == 1) {
                        showExitDialog();
                    } else {
                        finish();
                    }
                    if (isHomeworkMode()) {
                        StatsReporter.sendStats("600022", null, false);
                    }

                } else {
                    if (status == 2) {
                        if (isHomeworkMode()) {
                            StatsReporter.sendStats("600031", null, false);
                        }
                    } else if (status == 3) {
                        if (isHomeworkMode()) {
                            StatsReporter.sendStats("600028", null, false);
                        }
                    }
                    finish();
                }

            }
        });

        // Tapping a drawn region passes its crop and coordinates here, which opens the correction
        // dialog.
        scanView.setScreenClipListener(new ScanCheckView.ScreenClipListener() {
            @Override
            public void onClip(Bitmap bitmap, ScanRegion point) {
                showCorrectionDialog(bitmap, point);
                if (isHomeworkMode()) {
                    StatsReporter.sendStats("600024", null, false);
                }
            }


        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In homework mode, state 2 re-uploads and state 3 closes so the photo can be
                // retaken. Any other state, in practice state 1 where the label reads submit,
                // fires exitCallback and closes.
                if (comeFrom == 1) {
                    if (status == 2) {
                        uploadImage();
                        if (isHomeworkMode()) {
                            StatsReporter.sendStats("600030", null, false);
                        }
                    } else if (status == 3) {
                        finish();
                    } else {
                        //确定提交
                        exitCallback.onExit();
                        if (isHomeworkMode()) {
                            StatsReporter.sendStats("600023", null, false);
                        }
                        finish();
                    }
                } else {
                    // In task mode the button is hidden in state 1, so only the re-upload and
                    // retake branches apply.
                    if (status == 2) {
                        //重新上传
                        uploadImage();
                    } else if (status == 3) {
                        //重拍
                        finish();
                    }
                }
            }
        });

        // The preview is loaded before compression so the original photo is visible during every
        // stage.
        ScanImageUtils.loadImage(imagePath,checkPicImage);

        // Homework launched with sourceFrom 0 waits for the user to press start. All other
        // launches begin compressing immediately.
        if (comeFrom == 1) {
            if (sourceFrom == 0) {
                bottomBtnLayout.setVisibility(View.VISIBLE);
                checkPicImage.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                retryTakeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isHomeworkMode()) {
                            StatsReporter.sendStats("600010", null, false);
                        }

                        finish();
                    }
                });
                startView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh task is built on each press because an AsyncTask instance can
                        // execute only once.
                        compressTask = new CompressTask();
                        compressTask.execute();
                        if (isHomeworkMode()) {
                            StatsReporter.sendStats("600011", null, false);
                        }

                    }
                });
            } else {
                compressTask = new CompressTask();
                compressTask.execute();
            }

        } else {
            compressTask = new CompressTask();
            compressTask.execute();
        }

    }

    /**
     * With no wrong answers the all-right string takes a single argument, the correct count.
     * Otherwise it takes correct then wrong, for example 7 and 3.
     */
    private void updateResultText() {
        String text = "";
        if (wrongCount == 0) {
            text = String.format(getContext().getString(R.string.single_photo_check_result_all_right), correctCount);
        } else {
            text = String.format(getContext().getString(R.string.single_photo_check_result), correctCount, wrongCount);
        }


        // The format strings carry HTML markup, so they are parsed into styled text rather than
        // set as plain strings.
        Spanned textOfResult = Html.fromHtml(text);
        resultText.setText(textOfResult);
    }

    /**
     * Opens the dialog for correcting one region. In the listener, choosing a region flips its
     * selected flag and moves one question between the right and the wrong count. A selected
     * region is counted as wrong. For example, 8 correct and 2 wrong become 7/3 after selecting a
     * region that was not selected.
     */
    private void showCorrectionDialog(Bitmap bitmap, ScanRegion point) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("result_point", point);

        resultDialog = (CorrectionDialog) CorrectionDialogFactory.create(getActivity(), CorrectionDialog.class, arguments);
        resultDialog.setBitmap(bitmap);
        resultDialog.setOnCorrectionListener(new CorrectionDialog.OnCorrectionListener() {
            @Override
            public void onRegionSelected(ScanRegion point) {
                // A null region skips the recount and the server call, but the statistic below is
                // still sent.
                if (point != null) {
                    if (point.selected) {
                        wrongCount--;
                        correctCount++;
                    } else {
                        wrongCount++;
                        correctCount--;
                    }
                    // The flag flips after the counts move, so the next tap on the same region
                    // reverses the change exactly.
                    point.selected = !point.selected;
                    scanView.refreshSelection(point);

                    updateResultText();

                    resultDialog.dismiss();

                    changeTip.setVisibility(View.VISIBLE);

                    // The change tip stays visible for 2000 ms, fades out over 500 ms, then is
                    // hidden. The null check guards the delayed run against views that are already
                    // gone.
                    changeTip.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (changeTip != null) {
                                AlphaAnimation anim = new AlphaAnimation(1f, 0);
                                anim.setDuration(500);
                                anim.setFillAfter(false);

                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        changeTip.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                changeTip.startAnimation(anim);


                            }
                        }
                    }, 2000);

                    // Sends the corrected region as action 0. On failure onFail only logs, so the
                    // local counts and marks keep the change.
                    loadData(0, 2, point);
                }
                if (isHomeworkMode()) {
                    StatsReporter.sendStats("600025", null, false);
                }

            }

            @Override
            public void onCancel() {
                if (isHomeworkMode()) {
                    StatsReporter.sendStats("600026", null, false);
                }

            }
        });

        resultDialog.show(this);
    }

    /**
     * elapsedMillis is refreshed only when a poll message fires, measured from pollStartTime,
     * which is set once the upload is registered.
     */
    private long elapsedMillis = 0;
    private long pollStartTime = 0;
    /**
     * Each queued message re-checks the timeout before issuing the next action 1 request. With the
     * default 20 seconds, a message arriving after 20000 ms switches to recognition failure
     * instead.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            elapsedMillis = System.currentTimeMillis() - pollStartTime;
            if (elapsedMillis > timeoutSeconds * 1000) {
                Logger.d("photoCheck", "轮询超时");
                switchState(3);
                return;
            }
            loadData(1, 2);
        }
    };

    @Override
    public void onPreAction(int actionId, int cacheMode) {
    }

    /**
     * Builds and sends the request for each action id and returns its response, or null when the
     * id matches none of the branches handled here. Unknown ids fall through to the base class.
     */
    @Override
    public DataResponse onProcess(int actionId, int cacheMode, Object... ext) {
        DataResponse response = null;
        if (actionId == 0) {
            ScanRegion point = (ScanRegion) ext[0];
            // Region coordinates are sent as a bracketed list. For example, left 10, top 20, right
            // 110, bottom 60 gives "[10,20,110,60]".
            String pointStr = "[" + point.left + "," + point.top + "," + point.right + "," + point.bottom + "]";
            String requestUrl;
            // Homework mode keys the correction by homeworkId, task mode by taskId. Both add imgId
            // and the region string to the common parameters.
            if (comeFrom == 1) {
                requestUrl = ApiUrls.getCheckUrl(homeworkId, imageId, pointStr);
                try {
                    JSONObject jsonObject = ApiUrls.buildCommonParams();
                    jsonObject.put("homeworkId", homeworkId);
                    jsonObject.put("imgId", imageId);
                    jsonObject.put("data", pointStr);

                    return new RequestBuilder<DataResponse>().post(requestUrl, null, jsonObject.toString(), new DataResponse());

                } catch (Exception e) {
                    // falls back to an empty body below
                }

            } else {
                requestUrl = ApiUrls.getCheckUrl(taskId, imageId, pointStr);
                try {
                    JSONObject jsonObject = ApiUrls.buildCommonParams();
                    jsonObject.put("taskId", taskId);
                    jsonObject.put("imgId", imageId);
                    jsonObject.put("data", pointStr);

                    return new RequestBuilder<DataResponse>().post(requestUrl, null, jsonObject.toString(), new DataResponse());

                } catch (Exception e) {
                    // falls back to an empty body below
                }

            }
            // Reached only if building the JSON body throws. The same URL is then posted with an
            // empty body.
            response = new RequestBuilder<DataResponse>().post(requestUrl, null, "", new DataResponse());

        } else if (actionId == 1) {
            String requestUrl;
            Logger.d("photoCheck", "轮询获取结果");
            if (comeFrom == 1) {
                requestUrl = ApiUrls.getHomeworkResultUrl(homeworkId, imageId);

            } else {
                requestUrl = ApiUrls.getTaskOcrResultUrl(taskId, imageId);
            }

            // The poll response is parsed into a TaskInfo. onGet casts it back to read status,
            // counts and regions.
            response = new RequestBuilder<DataResponse>().get(requestUrl, new TaskInfo(), -1);
        } else if (actionId == 2) {

            Logger.d("photoCheck", "上传图片url");
            String imagePath = (String) ext[0];
            String requestUrl;
            if (comeFrom == 1) {
                requestUrl = ApiUrls.getUploadQuestionPicUrl(imagePath, homeworkId);
            } else {
                // Task mode registers the uploaded URL through the OCR upload endpoint instead of
                // the homework one.
                requestUrl = ApiUrls.getOcrpicUploadUrl(imagePath, 0, 1);
            }

            response = new RequestBuilder<DataResponse>().get(requestUrl, new UploadResult(), -1);

        } else if (actionId == 3) {
            Logger.d("photoCheck", "提交作业");
            // Submits the uploaded image URL for the homework. Success runs exitCallback and
            // closes in onGet.
            response = new RequestBuilder<DataResponse>().get(ApiUrls.getSubmitUrl(imageUrl, homeworkId), new DataResponse(), -1);

        } else {
            response = super.onProcess(actionId, cacheMode, ext);
        }
        return response;
    }

    @Override
    public void onGet(int actionId, int cacheMode, DataResponse result, Object... ext) {
        super.onGet(actionId, cacheMode, result, ext);

        if (actionId == 0) {
            Logger.d("photoCheck", "改判成功");
        } else if (actionId == 1) {
            ocrResult = (TaskInfo) result;
            Logger.d("photoCheck", "获得识别状态:" + ocrResult.status);
            // Status 0 means still pending. Polls are spaced 1000 ms apart while the last measured
            // elapsed time is at most 5000 ms, then 2000 ms. For example, at 6000 ms elapsed the
            // next poll waits 2000 ms.
            if (ocrResult.status == 0) {
                if (elapsedMillis <= 5000){
                    pollHandler.sendEmptyMessageDelayed(0, 1000);
                } else{
                    pollHandler.sendEmptyMessageDelayed(0, 2000);
                }
            } else if (ocrResult.status == 1) {
                // Status 1 carries the final counts; -1 reports recognition failure. Any other
                // status queues no message, so polling stops there.
                correctCount = ocrResult.correctCount;
                wrongCount = ocrResult.wrongCount;
                switchState(1);
            } else if (ocrResult.status == -1) {
                switchState(3);
            }
        } else if (actionId == 2) {
            // The registration response gives the ids as strings, which are parsed into ints. The
            // poll clock starts only at this point, so upload time does not count toward the
            // timeout.
            uploadResult = (UploadResult) result;
            imageId = com.solsabex.framework.utils.NumberUtils.parseInt(uploadResult.imageId);
            taskId = com.solsabex.framework.utils.NumberUtils.parseInt(uploadResult.taskId);
            pollStartTime = System.currentTimeMillis();
            loadData(1, 2);
        } else if (actionId == 3) {
            exitCallback.onExit();
            finish();
        }
    }

    @Override
    public void onFail(int actionId, int errorType, DataResponse result, Object... ext) {
        super.onFail(actionId, errorType, result, ext);

        if (actionId == 0) {
            Logger.d("photoCheck", "改判失败");
        } else if (actionId == 1) {
            // A failed poll request shows the upload-failure state (2), not recognition failure,
            // so the retry button re-uploads.
            Logger.d("photoCheck", result.getErrorDescription() + result.getErrorCode());
            switchState(2);
        } else if (actionId == 2) {
            uploadResult = (UploadResult) result;
            Logger.d("photoCheck", "上传url失败," + result.getErrorDescription() + result.getErrorCode());
            switchState(2);
        } else if (actionId == 3) {
            Logger.d("photoCheck", "提交失败");
        }
    }

    /**
     * Stores the new status, then sets every view's visibility for that state. Stage-entry
     * statistics are sent here too, so callers do not send them.
     */
    private void switchState(int state) {
        status = state;
        switch (state) {
            case 0: {
                resultText.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);
                bottomBtnLayout.setVisibility(View.GONE);
                checkPicImage.setVisibility(View.VISIBLE);
                scanView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                checkingAnim.setVisibility(View.VISIBLE);
                // Posted so the sweep starts after layout, when the heights read in
                // startProgressAnimation are measured.
                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        startProgressAnimation();
                    }
                });

                bottomProgressLayout.setVisibility(View.VISIBLE);
                // The Lottie progress loop plays from assets at half scale for as long as the
                // checking state lasts.
                progressAnimation.setAnimation("ocr/paizhao.json");
                progressAnimation.setImageAssetsFolder("ocr/images/");
                progressAnimation.loop(true);
                progressAnimation.setScale(0.5f);
                progressAnimation.playAnimation();
                if (isHomeworkMode()) {
                    StatsReporter.sendStats("600017", null, false);
                }
            }
            break;
            case 1: {
                resultText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                bottomProgressLayout.setVisibility(View.GONE);
                descText.setText("如有判错可点击题目进行改判");
                // Only homework mode offers a submit button on the result. Task mode hides it and
                // relies on back navigation.
                if (comeFrom == 1) {
                    retryText.setVisibility(View.VISIBLE);
                    retryText.setText("确定提交");
                } else {
                    retryText.setVisibility(View.GONE);
                }

                bottomBtnLayout.setVisibility(View.GONE);
                checkPicImage.setVisibility(View.GONE);
                scanView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                // The scanning sweep stops in each non-checking state. The stop is posted, like
                // the start in state 0, so it runs after a start that is still pending.
                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        stopProgressAnimation();
                    }
                });


                // The marks are drawn on the local compressed file, using the regions from the
                // last poll response.
                if (!TextUtils.isEmpty(imageUrl) && ocrResult != null) {
                    scanView.showFromFile(imagePath, ocrResult.answerRegions);
                }
                checkingAnim.setVisibility(View.GONE);
                updateResultText();
                Logger.d("photoCheck", "显示完成");
                if (isHomeworkMode()) {
                    StatsReporter.sendStats("600021", null, false);
                }

            }
            break;
            case 2: {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText("服务器正忙...");
                descText.setVisibility(View.VISIBLE);
                descText.setText("本页上传失败，请重试");
                retryText.setVisibility(View.VISIBLE);

                bottomBtnLayout.setVisibility(View.GONE);
                // The retake button is hidden here; the retry button below re-runs uploadImage
                // with the already compressed path.
                retryTakeView.setVisibility(View.GONE);
                checkPicImage.setVisibility(View.VISIBLE);
                scanView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                checkingAnim.setVisibility(View.GONE);

                bottomProgressLayout.setVisibility(View.GONE);
                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        stopProgressAnimation();
                    }
                });

                if (isHomeworkMode()) {
                    StatsReporter.sendStats("600029", null, false);
                }
            }
            break;
            // Recognition failure, reached from a -1 poll status or a poll timeout. The retry
            // button now finishes the page so the photo can be retaken.
            case 3:{

                resultText.setVisibility(View.VISIBLE);
                resultText.setText("识别失败");

                bottomProgressLayout.setVisibility(View.GONE);

                descText.setVisibility(View.VISIBLE);
                descText.setText("请重新拍照/添加");

                retryText.setVisibility(View.VISIBLE);
                retryText.setText("重新拍照");

                bottomBtnLayout.setVisibility(View.GONE);
                checkPicImage.setVisibility(View.VISIBLE);
                scanView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                checkingAnim.setVisibility(View.GONE);
                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        stopProgressAnimation();
                    }
                });

                if (isHomeworkMode()){
                    StatsReporter.sendStats("600027", null, false);
                }

            }
            break;
        }

    }

    /**
     * Starts true so the first sweep loops. stopProgressAnimation clears it.
     */
    private boolean animationRunning = true;
    private AnimatorSet animatorSet;
    protected void stopProgressAnimation() {
        // The flag is cleared before cancelling so that the end callback fired by cancel does not
        // schedule another sweep.
        animationRunning = false;
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.end();
        }
    }

    /**
     * Used both after compression and by the retry button. With an empty imagePath nothing is
     * uploaded and the current state remains.
     */
    private void uploadImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            // The new params replace the previous reference, so onDestroyImpl cancels only the
            // latest upload.
            uploadTask = new UploadParams(1, imagePath);
            uploadService.upload(uploadTask, new UploadListener() {
                @Override
                public void onStart(UploadParams uploadParams) {
                    Logger.d("photoCheck", "开始上传图片");

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A retry from state 2 moves back to checking here. After compression
                            // the state is already 0, so it is not re-entered.
                            if (status != 0) {
                                switchState(0);
                            }
                        }
                    });

                }

                @Override
                public void onProgress(UploadParams uploadParams, double percent) {
                }

                @Override
                public void onSuccess(UploadParams uploadParams, final String url) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("photoCheck", "上传成功,图片地址" + url);
                            // The URL is stored before registering it because state 1 draws
                            // results only once imageUrl is set.
                            imageUrl = url;
                            loadData(2, 2, url);
                        }
                    });

                }

                @Override
                public void onFailure(UploadParams uploadParams, int code, String message, String detail) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("photoCheck", "上传失败,图片地址" + imagePath);
                            // An upload failure shows state 2, whose retry button calls
                            // uploadImage again.
                            switchState(2);
                        }
                    });
                }

                @Override
                public void onCancelled(UploadParams uploadParams, int code, String message, String detail) {

                }
            });
        }
    }

    /**
     * Compression runs in the background and hands off to uploadImage when done. The state switch
     * to checking happens before the background work begins.
     */
    private class CompressTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... strings) {
            return compressImage(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onCompressFinished(s);
        }

        @Override
        protected void onPreExecute() {
            Logger.d("photoCheck", "压缩开始");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchState(0);
                }
            });

        }

        protected String compressImage(String... imagePaths) {
            // Target bounds come from preferences and default to 1000 by 1000 pixels.
            int maxWidth = PrefsUtils.getInt("pic_dst_width", 1000);
            int maxHeight = PrefsUtils.getInt("pic_dst_height", 1000);
            // Overwrites the field, so later uploads and the result view use the compressed file
            // rather than the original.
            imagePath = ScanImageUtils.compressImage(imagePath, maxWidth, maxHeight);
            return imagePath;
        }

        protected void onCompressFinished(String imagePath) {
            Logger.d("photoCheck", "压缩结束");
            uploadImage();

        }
    }


    /**
     * Builds a 2840 ms cycle on the scanning line: a 1000 ms fade-in, a 2500 ms linear drop, then
     * a 340 ms fade-out that starts at 2500 ms. It restarts itself while animationRunning is true.
     */
    private void startProgressAnimation() {
        animatorSet = new AnimatorSet();
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(checkingAnim, "alpha", 0, 1);
        alphaIn.setDuration(1000);

        float startTransY = (-checkingAnim.getHeight());
        // The line starts just above its own top and travels to the screen height minus its own
        // height, the bottom bar and the title bar. For example, 1920 - 40 - 200 - 120 gives 1560
        // pixels.
        float length = (float) (getResources().getDisplayMetrics().heightPixels - checkingAnim.getHeight() - bottomLayout.getHeight() - getUIFragmentHelper().getTitleBar().getHeight());
        float endTransY = length;
        ObjectAnimator translate = ObjectAnimator.ofFloat(checkingAnim, "translationY", startTransY, endTransY);
        translate.setDuration(2500);
        translate.setInterpolator(new LinearInterpolator());

        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(checkingAnim, "alpha", 1, 0);
        alphaOut.setStartDelay(2500);
        alphaOut.setDuration(340);

        animatorSet.playTogether(alphaIn, translate,alphaOut);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A fresh AnimatorSet is built each cycle, replacing the field, so
                // stopProgressAnimation always cancels the current one.
                if (animationRunning) {
                    startProgressAnimation();
                }
            }
        });

        animatorSet.start();
    }

    @Override
    public void onDestroyImpl() {
        // Teardown cancels the upload, the compression and any queued polls, then stops the sweep
        // before the base class runs.
        if (uploadTask != null) {
            uploadService.cancel(uploadTask.getTaskId());
            uploadTask = null;
        }

        if (compressTask != null && !compressTask.isCancelled()) {
            compressTask.cancel(true);
            compressTask = null;
        }

        // Clearing queued messages stops further polling; the handler reference is then dropped.
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }

        if (scanView != null) {
            scanView = null;
        }
        stopProgressAnimation();
        super.onDestroyImpl();

    }

    /**
     * Shown only while checking. Confirming closes the page; cancelling just dismisses and lets
     * the checking continue.
     */
    private void showQuitDialog() {


        final CommonDialog quitDialog;
        quitDialog = DialogHelper.showHtmlMessageDialog(getActivity(), "提示", "确定", "取消", "即将检查完成，确定退出吗？", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int which) {
                if (which == 0) {
                    if (dialog.isShown()) {
                        dialog.dismiss();
                    }
                    if (isHomeworkMode()) {
                        StatsReporter.sendStats("600019", null, false);
                    }

                    finish();
                } else {
                    if (dialog.isShown()) {
                        dialog.dismiss();
                    }
                    if (isHomeworkMode()) {
                        StatsReporter.sendStats("600020", null, false);
                    }

                }
            }
        });
        quitDialog.setCanceledOnTouchOutside(true);
        quitDialog.show(this);

    }

    /**
     * Homework mode is comeFrom 1. It gates statistics, the submit button and the exit dialog.
     */
    private boolean isHomeworkMode() {
        return comeFrom == 1;
    }
}
