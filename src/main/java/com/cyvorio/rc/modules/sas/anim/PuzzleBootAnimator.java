/*
 * Plays the opening animation of a puzzle. Each newly opened piece is cut from the full picture,
 * placed on the board's middle cell and flown to its own cell, while a rotating shine and a gain
 * image show at the centre. The constructor inflates an overlay, and start adds it to the
 * container and builds a single AnimatorSet. mainListener reports onBootStart when the set starts.
 * After the set ends, it fades the piece container, clears and removes the overlay, then reports
 * onBootEnd. The running flag blocks a new start until that fade ends or the set is cancelled.
 */
package com.cyvorio.rc.modules.sas.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.PuzzleInfo;
import com.cyvorio.rc.modules.sas.PuzzleFragment;
import com.cyvorio.rc.student.pk.R;

public class PuzzleBootAnimator {

    private Context context;
    private ViewGroup container;

    private View bootView;
    ImageView shineImg;
    ImageView gainImg;
    private ViewGroup puzzleContainer;

    private PuzzleBootListener callback;

    /**
     * Set true when the main set starts; cleared after the closing fade or on cancel.
     */
    private boolean running;
    private PuzzleInfo puzzle;

    /**
     * Provides cell views by index; their window positions are the targets of the flights.
     */
    PuzzleFragment puzzleBoard;

    private AnimatorSet animatorSet;
    /**
     * Drives the overlay's lifecycle around the main AnimatorSet and owns the running flag.
     */
    private Animator.AnimatorListener mainListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            running = true;

            if (bootView != null) {
                bootView.setVisibility(View.VISIBLE);
            }
            if (callback != null){
                callback.onBootStart(puzzle, null);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }


        @Override
        public void onAnimationEnd(Animator animation) {
            // Teardown waits for this 200 ms animation on the piece container rather than
            // happening as soon as the main set ends.
            ObjectAnimator fade = ObjectAnimator.ofFloat(puzzleContainer, "alpha", 30);
            fade.setDuration(200);
            fade.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    running = false;
                    // Pieces are removed so the next start begins with an empty container. The
                    // overlay is detached before onBootEnd so the listener sees the final view
                    // tree.
                    if (bootView != null) {
                        bootView.setVisibility(View.INVISIBLE);
                        if (puzzleContainer != null) {
                            puzzleContainer.removeAllViews();
                        }
                    }
                    if (container != null) {
                        container.removeView(bootView);
                    }
                    if (callback != null){
                        callback.onBootEnd(puzzle, null);
                    }
                }
            });
            fade.start();

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            running = false;
        }
    };

    public PuzzleBootAnimator(Context context,ViewGroup container,
                              PuzzleFragment puzzleBoard, PuzzleBootListener callback){
        this.context = context;
        this.container = container;
        this.puzzleBoard = puzzleBoard;

        this.callback = callback;

        bootView = View.inflate(context,R.layout.layout_sas_puzzle_boot,null);
        puzzleContainer = (ViewGroup) bootView.findViewById(R.id.sas_puzzle_boot_puzzle_container);
        shineImg = (ImageView) bootView.findViewById(R.id.sas_puzzle_boot_shine_img);
        gainImg = (ImageView) bootView.findViewById(R.id.sas_puzzle_boot_gain_img);

    }

    public void start(PuzzleInfo puzzle,Bitmap fullPic){
        // Calls are ignored while running or when the puzzle, its opened pieces or the picture is
        // missing. The overlay is added only after these checks, so an ignored call changes
        // nothing.
        if (running || puzzle == null || puzzle.openPieces == null || fullPic == null)return;

        container.addView(bootView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        this.puzzle = puzzle;

        // The piece size is the picture divided into the grid by integer division. For example, a
        // 900x1200 picture with 3 columns and 4 rows gives 300x300 pieces, and any leftover pixels
        // are not used.
        int picWidth = fullPic.getWidth() / puzzle.pieceColumn;
        int picHeight = fullPic.getHeight() / puzzle.pieceRow;

        // All window Y positions are lifted by 21 dp, so pieces, gain image and shine line up with
        // the cells above their shadow.
        int shadowOffset = DensityUtils.dip2px(21.0F);

        int[] locationCenter = new int[2];
        // The middle cell index is columns*rows/2. For a 3x3 grid that is 4, the true centre; for
        // 3x4 it is 6.
        View view = puzzleBoard.getCellView(puzzle.pieceColumn*puzzle.pieceRow/2);
        view.getLocationInWindow(locationCenter);
        locationCenter[1] -= shadowOffset;

        // 同时飞入格子的动画
        AnimatorSet setFlyGrid = new AnimatorSet();
        for(int i = 0;i < puzzle.openPieces.size();i++){
            // openPieces values count from 1. For example, piece 5 on a 3-column grid has index 4,
            // which is row 1, column 1, cut at (300,300) when pieces are 300 px.
            int realIndex = this.puzzle.openPieces.get(i)-1;
            int pieceRow = realIndex / puzzle.pieceColumn;
            Bitmap bitmap = Bitmap.createBitmap(fullPic,
                    (realIndex%puzzle.pieceColumn)*picWidth,
                    pieceRow*picHeight,
                    picWidth,picHeight);
            ImageView iv = new ImageView(context);
            iv.setImageBitmap(bitmap);
            puzzleContainer.addView(iv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            // 先把puzzle位置中心
            ObjectAnimator centerX = ObjectAnimator.ofFloat(iv, "translationX", locationCenter[0], locationCenter[0]);
            // Equal start and end values make these jump the piece onto the centre cell's position
            // before the flight starts.
            ObjectAnimator centerY = ObjectAnimator.ofFloat(iv, "translationY", locationCenter[1], locationCenter[1]);

            // The target is the piece's own cell, measured in window coordinates and lifted by the
            // same shadow offset as the centre.
            View cellView = puzzleBoard.getCellView(realIndex);
            int[] location = new int[2];
            cellView.getLocationInWindow(location);
            location[1] -= shadowOffset;

            // 最后飞入cell
            ObjectAnimator flyX = ObjectAnimator.ofFloat(iv, "translationX", location[0]);
            // The flight lasts 1500 ms, the same as the shine rotation, and slows as it arrives.
            flyX.setDuration(1500);
            flyX.setInterpolator(new DecelerateInterpolator());
            ObjectAnimator flyY = ObjectAnimator.ofFloat(iv, "translationY", location[1]);
            flyY.setDuration(1500);
            flyY.setInterpolator(new DecelerateInterpolator());

            AnimatorSet gridAniSet = new AnimatorSet();
            gridAniSet.play(flyX).with(flyY);

            // Each piece adds its own centre-then-fly chain to this set, so all pieces move at the
            // same time.
            setFlyGrid.play(centerX).with(centerY).before(gridAniSet);
        }

        // Once every flight has finished, the board's reveal-all mode is switched off.
        setFlyGrid.addListener(new EmptyAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                puzzleBoard.setRevealAll(false);
            }
        });

        // 拼图位置center
        ObjectAnimator puzzleCenterX = ObjectAnimator.ofFloat(gainImg, "translationX", locationCenter[0], locationCenter[0]);
        ObjectAnimator puzzleCenterY = ObjectAnimator.ofFloat(gainImg, "translationY", locationCenter[1], locationCenter[1]);

        // The shine sits half a cell up and left of the centre cell's corner, plus 8 dp. For
        // example, a centre at (400,600) with a 200 px cell and 8 dp = 16 px gives (316,516).
        int offsetX = locationCenter[0] - view.getWidth()/2 + DensityUtils.dip2px(8.0F);
        int offsetY = locationCenter[1] - view.getHeight()/2 + DensityUtils.dip2px(8.0F);
        ObjectAnimator shineX = ObjectAnimator.ofFloat(shineImg, "translationX", offsetX, offsetX);
        ObjectAnimator shineY = ObjectAnimator.ofFloat(shineImg, "translationY", offsetY, offsetY);

        ObjectAnimator shineRotate = ObjectAnimator.ofFloat(shineImg, "rotation", (float) 0, 360);
        shineRotate.setDuration(1500);
        // The shine and gain images are visible only while this rotation runs.
        shineRotate.addListener(new EmptyAnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                gainImg.setVisibility(View.VISIBLE);
                shineImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shineImg.setVisibility(View.INVISIBLE);
                gainImg.setVisibility(View.INVISIBLE);
            }
        });

        // The shine, the gain placement and every piece flight all start together. mainListener
        // therefore fires onBootStart at once and begins teardown only after the longest part
        // ends. A new set is built on each start.
        animatorSet = new AnimatorSet();
        animatorSet.addListener(mainListener);
        animatorSet.play(shineX).with(shineY).with(puzzleCenterX).with(puzzleCenterY)
                .with(shineRotate)
                .with(setFlyGrid);

        animatorSet.start();

    }

    /**
     * Base listener with no-op callbacks, so the inner listeners override only the events they
     * need.
     */
    class EmptyAnimatorListener implements Animator.AnimatorListener{

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }

}
