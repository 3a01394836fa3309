/*
 * Camera screen for checking homework from photos, with a single mode ("检查单张") and a multi mode
 * ("检查多张") chosen on a scroll picker. A shutter press takes a picture, and processCapture writes
 * the bytes to a file on an AsyncTask. After that, mode 0 opens SingleHomeworkCheckFragment with
 * the image path, while mode 1 adds the file to the shared SelectionManager and updates the
 * preview, count and confirm views. The album entry opens AlbumFragment, configured from the same
 * mode and limit. comeFrom == 1 marks the homework flow: it gates the stats reports and makes this
 * fragment the check screen's exit callback, so onExit can close it and notify a
 * ShootFinishListener. The camera follows visibility and pause/resume, and finish clears the temp
 * image dir on the IO queue.
 */
package com.cyvorio.rc.modules.homeworkCheck;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.album.AlbumConfig;
import cn.cyvorio.scanthing.album.AlbumFragment;
import cn.cyvorio.scanthing.album.SelectionManager;
import cn.cyvorio.scanthing.model.MediaItem;
import cn.cyvorio.scanthing.camera.CameraCaptureCallback;
import cn.cyvorio.scanthing.camera.CameraDisplayMode;
import cn.cyvorio.scanthing.camera.CameraErrorInfo;
import cn.cyvorio.scanthing.camera.CameraScrollMode;
import cn.cyvorio.scanthing.camera.CameraView;
import cn.cyvorio.scanthing.camera.FlashMode;
import cn.cyvorio.scanthing.util.ScanImageUtils;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.handler.TaskQueue;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.homeworkCheck.marqueen.MarqueeFactory;
import com.cyvorio.rc.modules.homeworkCheck.marqueen.SimpleMarqueeView;
import com.cyvorio.rc.modules.homeworkCheck.scrollpicker.ScrollPickerView;
import com.cyvorio.rc.modules.homeworkCheck.scrollpicker.StringScrollPicker;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoCheckShootFragment extends BaseFragment<FragmentHost> implements View.OnClickListener,
        SingleHomeworkCheckFragment.ExitCallback, ScrollPickerView.OnSelectedListener {


    private TextView albumText; //相册入口
    private View takeButton; //拍照按钮
    private TextView selectedCountText;
    private TextView confirmText;
    private ImageView previewImage;
    private ImageView flashButton;
    private StringScrollPicker modelPicker;
    /**
     * Picker positions 0 and 1 map directly to mode 0 and mode 1 through onSelected.
     */
    private String[] modeNames = new String[]{"检查单张", "检查多张"};

    private CameraView cameraView;
    final List<String> tips = Arrays.asList(new String[]{"请尽量将题目拍照在取景框内", "抚平书页，题目与参考线平行", "请保证取景框内光线明亮"});
    private SimpleMarqueeView tipMarquee;

    /**
     * True while a picture is in flight, which blocks further shutter presses. onPostExecute,
     * onCancelled or hiding the screen resets it.
     */
    private boolean capturing;
    private TaskQueue ioHandler;
    private AsyncTask<byte[], Void, File> captureTask;
    private boolean flashOn;
    /**
     * Read from prefs "orc_max_img" with a default of 10. It caps both shutter presses and the
     * album's multi-select count.
     */
    private int maxImages;
    private int mode;
    private int comeFrom;
    private String homeworkId;
    /**
     * The SelectionManager singleton, shared with the album screen. It is cleared here when
     * leaving multi mode and when the view is destroyed.
     */
    private SelectionManager photoSelection;
    private ShootFinishListener finishListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_scanthing_shoot, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Arguments must be set before view creation. A missing homework id falls back to "0", and
        // a missing origin falls back to 0, which is outside the homework flow.
        comeFrom = getArguments().getInt("fragment_come_from", 0);
        homeworkId = getArguments().getString("bundle.key.homework.id", "0");

        if (isFromHomeworkFlow()) {
            StatsReporter.sendStats("600004", null, false);
        }

        photoSelection = SelectionManager.getInstance();
        cameraView = (CameraView) view.findViewById(R.id.camera_new);
        cameraView.setModes(CameraScrollMode.SCROLL_HORIZONTAL, CameraDisplayMode.NONE);
        cameraView.addCallback(new CameraCaptureCallback() {
            @Override
            public void onPictureTaken(byte[] data) {
                processCapture(data);
            }

            @Override
            public void onError(CameraErrorInfo cameraErrorInfo) {
                super.onError(cameraErrorInfo);
                tipMarquee.setVisibility(View.VISIBLE);
            }
        });
        cameraView.setPlaySounds(false);
        cameraView.start();
        // finish() uses this queue to clear the temp dir away from the UI thread.
        ioHandler = (TaskQueue) getSystemService("srv_io_handler");
        takeButton = view.findViewById(R.id.iv_take);
        takeButton.setOnClickListener(this);
        selectedCountText = (TextView) view.findViewById(R.id.tv_selected_num);
        previewImage = (ImageView) view.findViewById(R.id.iv_preview);
        previewImage.setOnClickListener(this);
        modelPicker = (StringScrollPicker) view.findViewById(R.id.model_picker);
        ArrayList<CharSequence> modes = new ArrayList<>();
        for (String model : modeNames) {
            modes.add(model);
        }
        modelPicker.setData(modes);
        modelPicker.setOnSelectedListener(this);
        // setMode(0) runs before the album, confirm and preview views are looked up. Because mode
        // starts at 0, the branch that touches them is skipped.
        setMode(0);

        albumText = (TextView) view.findViewById(R.id.tv_album);
        albumText.setOnClickListener(this);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(this);
        flashButton = (ImageView) view.findViewById(R.id.iv_light);
        flashButton.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);

        // With the default, the tenth selected picture blocks the shutter and shows "多张模式最多选择10张".
        maxImages = PrefsUtils.getInt("orc_max_img", 10);

        tipMarquee = (SimpleMarqueeView) view.findViewById(R.id.mv_tip);
        MarqueeFactory marqueeFactory = new MarqueeFactory<>(getContext());
        marqueeFactory.setData(tips);
        tipMarquee.setMarqueeFactory(marqueeFactory);
        tipMarquee.startFlipping();
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        Logger.d("devtag", "setVisibleToUser - visible -" + isVisible);
        if (isInited() && isVisible) {
            if (cameraView != null) {
                cameraView.start();
            }
            if (mode == 1) {
                // 恢复状态
                if (photoSelection.isEmpty()) {
                    previewImage.setVisibility(View.INVISIBLE);
                    selectedCountText.setVisibility(View.INVISIBLE);
                    confirmText.setVisibility(View.INVISIBLE);
                    albumText.setVisibility(View.VISIBLE);
                } else {
                    MediaItem last = photoSelection.getLast();
                    ScanImageUtils.loadThumbnail(last.path, 2, previewImage);

                    // The count shows the selection size, for example "3" after three pictures.
                    selectedCountText.setText("" + photoSelection.size());
                    previewImage.setVisibility(View.VISIBLE);
                    selectedCountText.setVisibility(View.VISIBLE);
                    confirmText.setVisibility(View.VISIBLE);
                    albumText.setVisibility(View.GONE);
                }
            }
        } else {
            if (cameraView != null) {
                cameraView.stop();
                capturing = false;
            }
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        Logger.d("devtag", "onPauseImpl");
        if (cameraView != null) {
            cameraView.stop();
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        Logger.d("devtag", "onResumeImpl");
        if (cameraView != null) {
            cameraView.start();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (cameraView != null) {
            cameraView.destroy();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void processCapture(final byte[] photoData) {
        if (photoData != null) {
            captureTask = new AsyncTask<byte[], Void, File>() {

                @Override
                protected File doInBackground(byte[]... params) {
                    return ScanImageUtils.saveBytesToFile(params[0]);
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    // Resetting capturing before the null check means a failed save (null file)
                    // still frees the shutter.
                    PhotoCheckShootFragment.this.capturing = false;
                    if (file != null) {
                        // 此处针对拍照的另进行处理
                        if (mode == 1) {
                            ScanImageUtils.loadThumbnail(file.getPath(), 2, previewImage);
                            previewImage.setVisibility(View.VISIBLE);
                            albumText.setVisibility(View.GONE);

                            photoSelection.select(new MediaItem(file.getPath()));

                            selectedCountText.setText("" + photoSelection.size());
                            selectedCountText.setVisibility(View.VISIBLE);
                            confirmText.setVisibility(View.VISIBLE);

                        } else {
                            // Single mode hands the photo straight to the check screen.
                            // source_come_from is 0 here for the camera, versus 1 on the album
                            // path.
                            Bundle bundle = new Bundle();
                            bundle.putString("image_path", file.getAbsolutePath());
                            bundle.putInt("fragment_come_from", comeFrom);
                            bundle.putInt("source_come_from", 0);
                            bundle.putString("bundle.key.homework.id", homeworkId);
                            SingleHomeworkCheckFragment fragment = newFragment(getActivity(), SingleHomeworkCheckFragment.class);
                            fragment.setArguments(bundle);
                            // The exit callback is registered only in the homework flow, so onExit
                            // is reached only from there.
                            if (comeFrom == 1) {
                                fragment.setExitCallback(PhotoCheckShootFragment.this);
                            }
                            showFragment(fragment);
                        }
                    }
                }

                // Cancellation from onDestroyViewImpl lands here instead of in onPostExecute, so
                // capturing is still cleared.
                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    capturing = false;
                }
            };

            captureTask.execute(photoData);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // A press is ignored while a shot is pending and is refused with a toast once the
        // selection reaches maxImages. capturing takes takePicture's result, so a picture the
        // camera refuses leaves the shutter free.
        if (id == R.id.iv_take) {
            if (!capturing) {
                if (photoSelection.size() < maxImages) {
                    capturing = cameraView.takePicture();

                    if (isFromHomeworkFlow()) {
                        StatsReporter.sendStats("600005", null, false);
                    }

                    if (mode == 0) {
                    }

                } else {
                    ToastUtil.showToast(getContext(), "多张模式最多选择" + maxImages + "张");
                }
            }
        } else if (id == R.id.tv_album) {
            // 相册入口
            AlbumConfig albumConfig = AlbumConfig.getInstance();
            // Multi mode lets the album pick up to maxImages; single mode allows exactly 1.
            albumConfig.countable = mode == 1; // 是否多选
            albumConfig.maxCount = mode == 1 ? maxImages : 1;
            albumConfig.columnCount = 4;
            albumConfig.source = comeFrom;
            AlbumFragment albumFragment = newFragment(getActivity(), AlbumFragment.class);
            albumFragment.setListener(new AlbumFragment.AlbumListener() {
                @Override
                public void onConfirm() {
                    SelectionManager selectionManager = SelectionManager.getInstance();

                    // Only single mode opens the check screen here, using the first selected path;
                    // in multi mode confirming does nothing in this listener.
                    if (mode == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("image_path", selectionManager.getSelectedPaths().get(0));
                        bundle.putInt("fragment_come_from", comeFrom);
                        bundle.putInt("source_come_from", 1);
                        bundle.putString("bundle.key.homework.id", homeworkId);
                        SingleHomeworkCheckFragment fragment = (SingleHomeworkCheckFragment) Fragment.instantiate(getActivity(),
                                SingleHomeworkCheckFragment.class.getName(), bundle);
                        if (comeFrom == 1) {
                            fragment.setExitCallback(PhotoCheckShootFragment.this);
                        }
                        showFragment(fragment);
                    }
                }

                @Override
                public void onBack() {
                    if (isFromHomeworkFlow()) {
                        StatsReporter.sendStats("600015", null, false);
                    }
                }

                @Override
                public void onPreview() {
                    if (isFromHomeworkFlow()) {
                        StatsReporter.sendStats("600016", null, false);
                    }
                }

                @Override
                public void onApply() {
                    if (isFromHomeworkFlow()) {
                        StatsReporter.sendStats("600012", null, false);
                    }
                }

                @Override
                public void onPreviewBack() {
                    if (isFromHomeworkFlow()) {
                        StatsReporter.sendStats("600014", null, false);
                    }
                }

                @Override
                public void onPreviewApply() {
                    if (isFromHomeworkFlow()) {
                        StatsReporter.sendStats("600013", null, false);
                    }
                }
            });

            showFragment(albumFragment);

            if (isFromHomeworkFlow()) {
                StatsReporter.sendStats("600006", null, false);
            }
        } else if (id == R.id.iv_back) {
            // Back closes the screen, which also queues the temp-dir cleanup in finish().
            finish();
            if (isFromHomeworkFlow()) {
                StatsReporter.sendStats("600009", null, false);
            }
        } else if (id == R.id.iv_light) {
            // 手电筒
            if (cameraView != null) {
                // flashOn changes only when the camera view exists; it switches between torch and
                // off, and the button's selected state mirrors it.
                flashOn = !flashOn;
                cameraView.setFlash(flashOn ? FlashMode.TORCH : FlashMode.OFF);
                flashButton.setSelected(flashOn);
            }
            flashButton.setSelected(flashOn);

            // The stats event tells turning the light on apart from turning it off.
            if (flashOn) {
                if (isFromHomeworkFlow()) {
                    StatsReporter.sendStats("600007", null, false);
                }
            } else {
                if (isFromHomeworkFlow()) {
                    StatsReporter.sendStats("600008", null, false);
                }
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // AsyncTask.cancel makes the save skip onPostExecute, so a late result never touches the
        // destroyed views.
        if (captureTask != null && !captureTask.isCancelled()) {
            captureTask.cancel(true);
        }
        // 处理当前status
        photoSelection.clear();
    }

    @Override
    public void onSelected(ScrollPickerView scrollPickerView, int position) {
        setMode(position);
    }

    /**
     * Switching from multi to single clears the selection and resets the preview row to show the
     * album entry. The selection limit becomes 1 for single and 2 for multi, and any other
     * position is ignored.
     */
    protected void setMode(int mode) {
        switch (mode) {
            case 0:
                if (this.mode == 1) {
                    photoSelection.clear();
                    previewImage.setVisibility(View.INVISIBLE);
                    selectedCountText.setVisibility(View.INVISIBLE);
                    confirmText.setVisibility(View.INVISIBLE);
                    albumText.setVisibility(View.VISIBLE);
                }
                this.mode = 0;
                photoSelection.setMaxCount(1);
                break;
            case 1:
                this.mode = 1;
                photoSelection.setMaxCount(2);
                break;
        }
    }

    @Override
    public void finish() {
        // The temp-dir cleanup is queued on the IO handler and runs after the screen is already
        // closing.
        ioHandler.post(new Runnable() {
            @Override
            public void run() {
                ScanImageUtils.clearTempDir();
            }
        });
        super.finish();
    }

    @Override
    public void onExit() {
        finish();
        if (finishListener != null) {
            finishListener.onFinished();
        }
    }

    public void setFinishListener(ShootFinishListener finishListener) {
        this.finishListener = finishListener;
    }


    /**
     * Origin 1 is the homework flow; it gates every stats report on this screen.
     */
    private boolean isFromHomeworkFlow() {
        return comeFrom == 1;
    }

    /**
     * Fired from onExit after this screen has been finished.
     */
    public interface ShootFinishListener {
        void onFinished();
    }
}
