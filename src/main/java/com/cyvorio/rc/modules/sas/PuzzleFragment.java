/*
 * Displays a puzzle board made of an image under a PuzzleGridLayout, whose cells are built from
 * the loaded PuzzleInfo. Every load goes through the base fragment's loadData with an action type
 * from 0 to 6. onProcess fetches the puzzle for puzzleId the same way for all seven types, and
 * onGet stores the result in puzzleData and dispatches by type to a show method. That method
 * rebuilds the grid and sends a matching PuzzleNotifier notification. Broadcasts from the friend
 * fragments trigger reloads, and captureBitmap hands out a bitmap of the puzzle image whose
 * lifetime this fragment controls.
 */
package com.cyvorio.rc.modules.sas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.CountBean;
import com.cyvorio.rc.base.bean.ExerciseResult;
import com.cyvorio.rc.base.bean.PuzzleInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.sas.widget.PuzzleGridLayout;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.ArrayList;

/**
 * 拼图的显示界面
 */
public class PuzzleFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * The drawing cache is enabled in onViewCreatedImpl so that captureBitmap can read it.
     */
    @AttachViewId(R.id.iv_sas_main_puzzle)
    private ImageView puzzleImage;
    @AttachViewId(R.id.tv_sas_main_puzzle_desc)
    private TextView descView;
    @AttachViewId(R.id.girdLayout)
    private PuzzleGridLayout gridLayout;
    /**
     * Last bitmap returned by captureBitmap; it is recycled by the next capture and when the view
     * is destroyed.
     */
    private Bitmap cachedBitmap;
    /**
     * Latest response stored by onGet; fillGrid dereferences it, so it must be set before any grid
     * rebuild.
     */
    private PuzzleInfo puzzleData;
    ArrayList<CountBean> cellList;
    /**
     * When true, every cell gets count 0 whatever pieces are open; it starts as true.
     */
    private boolean revealAll = true;
    /**
     * Placed into the puzzle request URL; loadPuzzleById sets it before loading.
     */
    public String puzzleId;

    public PuzzleFragment() {
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_sas_puzzle, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        loadPuzzleInfo();

        puzzleImage.setDrawingCacheEnabled(true);
        gridLayout.setOnCellClickListener(new PuzzleGridLayout.OnCellClickListener() {
            @Override
            public void onCellClick(View parent, CountBean cell, int position, int count) {
                // Tapping a cell with count 0 shows a toast saying the piece has not been earned
                // yet; other cells do nothing here.
                if (cell != null && cell.count == 0) {
                    ToastUtil.showToast(getActivity(), "拼图块未获得,快去闯关吧");
                }
            }
        });
    }

    @Override
    public void onPreAction(int actionType, int loadId) {
        super.onPreAction(actionType, loadId);
        super.onPreAction(actionType, loadId);
    }

    @Override
    public DataResponse onProcess(int actionType, int loadId, Object... params) {
        super.onProcess(actionType, loadId, params);

        // All seven action types make the same GET for puzzleId, and any other type returns null.
        PuzzleInfo result = null;
        switch (actionType) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 3:
            case 6:
                String url = ApiUrls.getPuzzleUrl(puzzleId);
                PuzzleInfo info = new PuzzleInfo();
                result = new RequestBuilder<PuzzleInfo>().get(url, info, -1);
                break;

        }

        return result;
    }

    @Override
    public void onGet(int actionType, int loaderId, DataResponse result, Object... params) {
        super.onGet(actionType, loaderId, result, params);

        puzzleData = (PuzzleInfo) result;

        // The action type picks which show method rebuilds the board and which notification is
        // sent.
        switch (actionType) {
            case 0:
                showInitialBoard();
                break;
            case 1:
                showSecondBoard();
                break;
            case 2:
                showRefreshedBoard();
                break;
            case 3:
                showRewardBoard();
                break;
            case 4:
                showStarBoard();
                break;
            case 5:
                showFinishedBoard();
                break;
            case 6:
                showVipBoard();
                break;
        }
    }


    /**
     * 拉取拼图主数据.
     */
    public void loadPuzzleInfo() {
        loadData(0, UPDATE_TYPE_DEFAULT);
    }


    /**
     * 加载指定Id的拼图
     */
    public void loadPuzzleById(String puzzleId) {
        this.puzzleId = puzzleId;
        // Type 2 ends in showRefreshedBoard; the loaders below map type 1 to showSecondBoard, 3 to
        // showRewardBoard, 4 to showStarBoard, 5 to showFinishedBoard and 6 to showVipBoard.
        loadData(2, 2);
    }

    public void refreshPuzzle() {
        loadData(1, 2);
    }

    public void loadRewardStatus() {
        loadData(3, 2);
    }

    public void loadStarStatus() {
        loadData(4, 2);
    }

    public void loadFinishedState() {
        loadData(5, 2);
    }

    public void loadVipAdaptData() {
        loadData(6, 2);
    }

    public void setRevealAll(boolean show) {
        revealAll = show;
        // Posted to the grid's message queue so the rebuild runs later; puzzleData must already be
        // loaded by then.
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                fillGrid(0);
            }
        });
    }


    private void fillGrid(int loaderId) {
        // Cells are indexed from 0 but piece numbers in openPieces start at 1. For 3 rows and 4
        // columns there are 12 cells; with revealAll false and openPieces holding 5, cell index 4
        // gets count 4 and the rest get 0.
        cellList = new ArrayList<CountBean>();
        for (int i = 0; i < puzzleData.pieceRow * puzzleData.pieceColumn; i++) {
            CountBean data = new CountBean();
            if (revealAll || !puzzleData.openPieces.contains(i + 1)) {
                data.count = 0;
            } else {
                data.count = 4;
            }
            cellList.add(data);

        }
        // Only the star-state load (loader 4) passes true as the last setCells argument.
        if (loaderId == 4) {
            gridLayout.setCells(cellList, puzzleData.pieceRow, puzzleData.pieceColumn, true);
        } else {
            gridLayout.setCells(cellList, puzzleData.pieceRow, puzzleData.pieceColumn, false);
        }

        // The image and description are updated 100 ms after the cells are set.
        ThreadUtils.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().loadImage(puzzleData.puzzlePic, new RoundedImageDisplayer(puzzleImage,
                        DensityUtils.dip2px(20f)), R.drawable.sas_main_puzzle_empty, null);
                // The description shows an all-done message when noPuzzle is set and a
                // stamina-card reward hint when no pieces are open; otherwise it is hidden.
                if (puzzleData.noPuzzle) {
                     descView.setVisibility(View.VISIBLE);
                     descView.setText("你真厉害，拼图都被你打完了");
                }else if(puzzleData.openPieces.size()==0){
                     descView.setVisibility(View.VISIBLE);
                    descView.setText("完成拼图获得体力卡奖励");
                }else{
                     descView.setVisibility(View.GONE);
                }
            }
        }, 100L);

    }

    /**
     * Each show method pairs one fillGrid loader number with the PuzzleNotifier call for the
     * action type that led here.
     */
    private void showInitialBoard() {
        fillGrid(0);
        PuzzleNotifier.notifyCreatePuzzleInfo(this, puzzleData);
    }

    private void showRefreshedBoard() {
        fillGrid(2);
        PuzzleNotifier.notifySelectGradePuzzleInfo(this, puzzleData);
    }

    private void showSecondBoard() {
        fillGrid(1);
        PuzzleNotifier.notifyResultPuzzleInfo(this, puzzleData);
    }

    private void showRewardBoard() {
        fillGrid(3);
        PuzzleNotifier.notifyDoExitPuzzleInfo(this, puzzleData);
    }

    private void showVipBoard() {
        fillGrid(6);
        PuzzleNotifier.notifyBuyVipPuzzleInfo(this, puzzleData);
    }

    private void showStarBoard() {
        fillGrid(4);
        PuzzleNotifier.notifyUnlockPuzzlePuzzleInfo(this, puzzleData);
    }

    private void showFinishedBoard() {
        fillGrid(5);
        PuzzleNotifier.notifyUnlockGiftPuzzleInfo(this, puzzleData);
    }


    public View getCellView(int location) {
        return gridLayout.getChildAt(location);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
        // Fragment classes returned to the base class as this fragment's friends.
        return new Class[]{
                SasMainFragment.class, BlockadeFragment.class
        };
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Each recognized action reloads with its own type: the puzzle result action uses type 1,
        // exit uses type 3 and the VIP action uses type 6. Any other action reaches only the base
        // class.
        if ("action_get_puzzle_result".equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            ExerciseResult result = (ExerciseResult) intent.getSerializableExtra("data_puzzle_result");
            refreshPuzzle();
        }

        if ("action_puzzle_do_exit".equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            loadRewardStatus();
        }

        if ("action_puzzle_buy_adapt_vip".equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            loadVipAdaptData();
        }

    }

    /**
     * 获取拼图Bitmap
     */
    public Bitmap captureBitmap() {
        // The previous bitmap is recycled here, so a caller must stop using an earlier return
        // value once this method is called again.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }
        Bitmap source = puzzleImage.getDrawingCache();
        // The bitmap is built from the cache before the cache is destroyed; the next capture
        // builds the cache again.
        cachedBitmap = Bitmap.createBitmap(source);
        puzzleImage.destroyDrawingCache();
        return cachedBitmap;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Recycles the last capture, so any bitmap returned earlier becomes unusable after the
        // view is destroyed.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }
        if (puzzleImage != null) {
            puzzleImage.destroyDrawingCache();
        }
    }

}
