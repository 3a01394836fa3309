package com.cyvorio.rc.modules.sas.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.b.a.a_2;
import com.b.a.c_2;
import com.b.a.j;
import com.cyvorio.rc.base.bean.PuzzleInfo;

/**
 * 卡片飞行和翻转动效。
 */
public class CardFlyAnimator {

    /**
     * The CardFlyAnimator class moves, scales and flips a card from the fly image's centre onto a
     * target view. A second call is ignored while animating is set.
     */
    ViewGroup containerView;
    private ViewGroup cardView;
    ImageView flyImage;
    ImageView backImage;
    ImageView frontImage;

    private j flyCardXAnimator;
    private j flyCardYAnimator;

    private j moveCardXAnimator;
    private j moveCardYAnimator;

    private j scaleCardXAnimator;
    private j scaleCardYAnimator;

    private j rotateAnimator;

    private j flyImageXAnimator;
    private j flyImageYAnimator;

    private float originX;
    private float originY;
    private float targetScreenX;
    private float targetScreenY;
    private float scaleXRatio;
    private float scaleYRatio;

    c_2 animatorSet;
    boolean animating;
    PuzzleBootListener callback;
    PuzzleInfo item;
    View targetView;

    private Context context;

    public CardFlyAnimator(Context context, ViewGroup containerView, ImageView flyImage, ViewGroup cardView, ImageView frontImage, ImageView backImage, PuzzleBootListener callback) {
        this.context = context;
        this.containerView = containerView;
        this.flyImage = flyImage;
        this.cardView = cardView;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.callback = callback;
    }

    // 从按行列切分的整图中取出指定位置的那一块
    private Bitmap cropCell(Bitmap bitmap, int position, int row, int column) {
        // A null source gives null, which makes the caller fall back to the target's drawing
        // cache.
        if (bitmap == null) return null;
        // Integer division drops any remainder pixels at the right and bottom edges. A zero row or
        // column throws ArithmeticException.
        int width = bitmap.getWidth()/column;
        int height = bitmap.getHeight()/row;
        // position is 0-based and row-major. Example: a 300x200 bitmap with 2 rows and 3 columns
        // gives 100x100 cells, and position 4 starts at (100,100).
        int x = position%column*width;
        int y = position/column*height;
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public void startAnimation(PuzzleInfo item, Bitmap puzzleBitmap, float flyImageCenterX, float flyImageCenterY, View targetView, int deltaH) {
        // animating only becomes true once animListener.a runs, so this guard blocks re-entry only
        // after that callback. A null target view does nothing.
        if (animating || targetView == null) return;

        this.item = item;
        // This offsets by half the card size so the card's centre sits on the given point.
        // Example: centre 500 with card width 200 gives 400 (int division).
        originX = flyImageCenterX - cardView.getWidth()/2;
        originY = flyImageCenterY - cardView.getHeight()/2;
        targetScreenX = getScreenX(targetView);
        // deltaH shifts the landing point vertically from the target's on-screen top.
        targetScreenY = getScreenY(targetView) + deltaH;
        scaleXRatio = getWidthRatio(cardView, targetView);
        // This reduces to targetWidth / cardHeight. Example: a 200x300 card and a 100x50 target
        // give scaleX 0.5 and scaleY 100/300, about 0.333.
        scaleYRatio = getHeightRatio(cardView, targetView) * targetView.getWidth() / targetView.getHeight();

        this.targetView = targetView;
        frontImage.setImageBitmap(targetView.getDrawingCache());
        // nextPiece is treated as 1-based, hence the minus one.
        Bitmap cropImage = cropCell(puzzleBitmap, item.nextPiece - 1, item.pieceRow, item.pieceColumn);
        if (cropImage != null) {
            backImage.setImageBitmap(cropImage);
        } else {
            backImage.setImageBitmap(targetView.getDrawingCache());
        }

        flyCardXAnimator = j.a(cardView, "translationX", originX, originX);
        flyCardYAnimator = j.a(cardView, "translationY", originY, originY);
        flyCardXAnimator.a(new DecelerateInterpolator());
        flyCardYAnimator.a(new DecelerateInterpolator());
        c_2 animatorSet1 = new c_2();
        animatorSet1.a(flyCardXAnimator).a(flyCardYAnimator);

        flyImageXAnimator = j.a(flyImage, "translationX", flyImageCenterX - flyImage.getWidth()/2, flyImageCenterX - flyImage.getWidth()/2);
        flyImageYAnimator = j.a(flyImage, "translationY", flyImageCenterY - flyImage.getHeight()/2, flyImageCenterY - flyImage.getHeight()/2);
        flyImageXAnimator.a(new DecelerateInterpolator());
        flyImageYAnimator.a(new DecelerateInterpolator());
        c_2 animatorSet2 = new c_2();
        animatorSet2.a(flyImageXAnimator).a(flyImageYAnimator);

        c_2 animatorSet3 = new c_2();
        animatorSet3.c(0);
        animatorSet3.a(animatorSet1).a(animatorSet2);

        scaleCardXAnimator = j.a(cardView, "scaleX", 0, scaleXRatio);
        scaleCardYAnimator = j.a(cardView, "scaleY", 0, scaleYRatio);
        scaleCardXAnimator.a(new DecelerateInterpolator());
        scaleCardYAnimator.a(new DecelerateInterpolator());
        scaleCardXAnimator.b(1200);
        scaleCardYAnimator.b(1200);
        c_2 animatorSet4 = new c_2();
        animatorSet4.a(scaleCardXAnimator).a(scaleCardYAnimator);

        a_2 frontImageAnimator = j.a(frontImage, "rotationY", 0, -90);
        frontImageAnimator.a(400);
        frontImageAnimator.a(new EmptyAnimatorListener(){
            @Override
            public void a(a_2 animation) {
                CardFlyAnimator.this.flyImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void b(a_2 animation) {
                CardFlyAnimator.this.frontImage.setVisibility(View.INVISIBLE);
                CardFlyAnimator.this.backImage.setVisibility(View.VISIBLE);
            }
        });
        a_2 backImageAnimator = j.a(backImage, "rotationY", -270, -360);
        backImageAnimator.a(400);
        backImageAnimator.a(new EmptyAnimatorListener(){
            @Override
            public void b(a_2 animation) {
                flyImage.setVisibility(View.VISIBLE);
            }
        });
        c_2 animatorSet5 = new c_2();
        animatorSet5.a(frontImageAnimator).b(backImageAnimator);

        c_2 animatorSet6 = new c_2();
        animatorSet6.a(animatorSet5).c(animatorSet4);

        rotateAnimator = j.a(flyImage, "rotation", 0, 360);
        rotateAnimator.b(4000);
        rotateAnimator.a(new EmptyAnimatorListener(){
            @Override
            public void b(a_2 animation) {
                CardFlyAnimator.this.flyImage.setVisibility(View.INVISIBLE);
            }
        });

        c_2 animatorSet7 = new c_2();
        // Adding half the width difference centres the card horizontally over the target. Example:
        // target x 50, target width 100 and card width 200 give 0.
        moveCardXAnimator = j.a(cardView, "translationX", originX, targetScreenX+(targetView.getWidth()-cardView.getWidth())/2);
        moveCardYAnimator = j.a(cardView, "translationY", originY, targetScreenY);
        moveCardXAnimator.b(1000);
        moveCardYAnimator.b(1000);
        moveCardXAnimator.a(new DecelerateInterpolator(1.5f));
        moveCardYAnimator.a(new DecelerateInterpolator(1.5f));
        animatorSet7.a(moveCardXAnimator).a(moveCardYAnimator);

        animatorSet = new c_2();
        // animListener toggles animating and container visibility and reports onBootStart and
        // onBootEnd to the callback.
        animatorSet.a(animListener);
        animatorSet.a(animatorSet7).c(rotateAnimator)
                .c(animatorSet6).c(animatorSet3);
        animatorSet.a();
    }

    private float getScreenX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    private float getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private float getWidthRatio(View src, View target) {
        return (float)target.getWidth()/src.getWidth();
    }

    private float getHeightRatio(View src, View target) {
        return (float)target.getHeight()/src.getHeight();
    }

    /**
     * Until startAnimation has built animatorSet, this does nothing.
     */
    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.h();
            animatorSet.c();
        }
    }

    public boolean isRunning() {
        // This returns false before the first startAnimation.
        return animatorSet == null ? false : animatorSet.e();
    }

    private a_2.a_3 animListener = new a_2.a_3(){
        @Override
        public void a(a_2 animation) {
            animating = true;
            if (containerView != null) {
                containerView.setVisibility(View.VISIBLE);
            }
            if (flyImage != null) {
                flyImage.setVisibility(View.INVISIBLE);
            }
            if (frontImage != null) {
                frontImage.setVisibility(View.VISIBLE);
            }
            if (callback != null) {
                callback.onBootStart(item, targetView);
            }
        }

        @Override
        public void b(a_2 animation) {
            animating = false;
            if (containerView != null) {
                containerView.setVisibility(View.INVISIBLE);
            }
            if (frontImage != null) {
                frontImage.setVisibility(View.GONE);
            }
            if (backImage != null) {
                backImage.setVisibility(View.GONE);
            }
            if (callback != null) {
                callback.onBootEnd(item, targetView);
            }
        }

        @Override
        public void c(a_2 animation) {
            animating = false;
            if (frontImage != null) {
                frontImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void d(a_2 animation) {

        }
    };

    /**
     * EmptyAnimatorListener lets subclasses override only the callbacks they need.
     */
    class EmptyAnimatorListener implements a_2.a_3 {
        @Override
        public void a(a_2 animation) {
        }

        @Override
        public void b(a_2 animation) {
        }

        @Override
        public void c(a_2 animation) {
        }

        @Override
        public void d(a_2 animation) {
        }
    }

}
