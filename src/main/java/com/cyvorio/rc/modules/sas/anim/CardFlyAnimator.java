/*
 * Plays a card animation in several stages. First the card view is placed at a given point and
 * scales up from nothing while it flips from a snapshot of the target view to one cell cut from a
 * puzzle bitmap. Then, once flyImage's 4-second spin has also ended, the card moves onto the
 * target view's on-screen position. startAnimation builds the whole chain afresh on each call and
 * keeps it in animatorSet. animListener drives the shared animating flag and the container and
 * image visibility, and reports start and end to the PuzzleBootListener. cancelAnimation removes
 * that listener before cancelling, so a cancelled run reports no end.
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
import com.cyvorio.rc.base.bean.PuzzleInfo;

/**
 * 卡片飞行和翻转动效。
 */
public class CardFlyAnimator {

    /**
     * Made visible when the chain starts and hidden again when it ends.
     */
    ViewGroup containerView;
    private ViewGroup cardView;
    ImageView flyImage;
    ImageView backImage;
    ImageView frontImage;

    private ObjectAnimator flyCardXAnimator;
    private ObjectAnimator flyCardYAnimator;

    private ObjectAnimator moveCardXAnimator;
    private ObjectAnimator moveCardYAnimator;

    private ObjectAnimator scaleCardXAnimator;
    private ObjectAnimator scaleCardYAnimator;

    private ObjectAnimator rotateAnimator;

    private ObjectAnimator flyImageXAnimator;
    private ObjectAnimator flyImageYAnimator;

    /**
     * Translation the card starts from, chosen so the card's centre sits on the fly image's
     * centre.
     */
    private float originX;
    private float originY;
    /**
     * On-screen position of the target view, with deltaH added to Y.
     */
    private float targetScreenX;
    private float targetScreenY;
    /**
     * End scale of the card, relative to its own size, computed in startAnimation.
     */
    private float scaleXRatio;
    private float scaleYRatio;

    AnimatorSet animatorSet;
    /**
     * Set true only by animListener.onAnimationStart and cleared on end, on cancel or by
     * cancelAnimation; startAnimation refuses to run while it is true.
     */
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
        if (bitmap == null) return null;
        int width = bitmap.getWidth()/column;
        int height = bitmap.getHeight()/row;
        int x = position%column*width;
        int y = position/column*height;
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public void startAnimation(PuzzleInfo item, Bitmap puzzleBitmap, float flyImageCenterX, float flyImageCenterY, View targetView, int deltaH) {
        // A second call during a run is ignored, as is a call without a target.
        if (animating || targetView == null) return;

        this.item = item;
        // getWidth()/2 is integer division: a 101 px wide card gives 50, so originX = centre - 50.
        originX = flyImageCenterX - cardView.getWidth()/2;
        originY = flyImageCenterY - cardView.getHeight()/2;
        targetScreenX = getScreenX(targetView);
        targetScreenY = getScreenY(targetView) + deltaH;
        scaleXRatio = getWidthRatio(cardView, targetView);
        // This works out to target width over card height: for a 200x100 target and a 100x50 card,
        // (100/50) * 200/100 = 4, while scaleXRatio = 200/100 = 2.
        scaleYRatio = getHeightRatio(cardView, targetView) * targetView.getWidth() / targetView.getHeight();

        this.targetView = targetView;
        // The front face shows the target view's drawing cache.
        frontImage.setImageBitmap(targetView.getDrawingCache());
        // nextPiece counts from 1, so one is subtracted to get the zero-based cell index. A null
        // puzzle bitmap falls back to the drawing cache for the back face as well.
        Bitmap cropImage = cropCell(puzzleBitmap, item.nextPiece - 1, item.pieceRow, item.pieceColumn);
        if (cropImage != null) {
            backImage.setImageBitmap(cropImage);
        } else {
            backImage.setImageBitmap(targetView.getDrawingCache());
        }

        // Start and end values are equal, so these only place the card at its origin, with no
        // movement.
        flyCardXAnimator = ObjectAnimator.ofFloat(cardView, "translationX", originX, originX);
        flyCardYAnimator = ObjectAnimator.ofFloat(cardView, "translationY", originY, originY);
        flyCardXAnimator.setInterpolator(new DecelerateInterpolator());
        flyCardYAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(flyCardXAnimator).with(flyCardYAnimator);

        flyImageXAnimator = ObjectAnimator.ofFloat(flyImage, "translationX", flyImageCenterX - flyImage.getWidth()/2, flyImageCenterX - flyImage.getWidth()/2);
        flyImageYAnimator = ObjectAnimator.ofFloat(flyImage, "translationY", flyImageCenterY - flyImage.getHeight()/2, flyImageCenterY - flyImage.getHeight()/2);
        flyImageXAnimator.setInterpolator(new DecelerateInterpolator());
        flyImageYAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(flyImageXAnimator).with(flyImageYAnimator);

        AnimatorSet animatorSet3 = new AnimatorSet();
        // A zero duration on the set is passed to its children, so animatorSet1 and animatorSet2
        // snap the card and flyImage into place at once.
        animatorSet3.setDuration(0);
        animatorSet3.play(animatorSet1).with(animatorSet2);

        // Scaling from 0 makes the card grow out of nothing over 1.2 s.
        scaleCardXAnimator = ObjectAnimator.ofFloat(cardView, "scaleX", 0, scaleXRatio);
        scaleCardYAnimator = ObjectAnimator.ofFloat(cardView, "scaleY", 0, scaleYRatio);
        scaleCardXAnimator.setInterpolator(new DecelerateInterpolator());
        scaleCardYAnimator.setInterpolator(new DecelerateInterpolator());
        scaleCardXAnimator.setDuration(1200);
        scaleCardYAnimator.setDuration(1200);
        AnimatorSet animatorSet4 = new AnimatorSet();
        animatorSet4.play(scaleCardXAnimator).with(scaleCardYAnimator);

        // The front turns edge-on, from 0 to -90. The back then turns from -270 to -360, which
        // equals -90 to 0 on screen, so the back face comes in from edge-on. The two turns take
        // 800 ms in total.
        Animator frontImageAnimator = ObjectAnimator.ofFloat(frontImage, "rotationY", 0, -90);
        frontImageAnimator.setDuration(400);
        frontImageAnimator.addListener(new EmptyAnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                CardFlyAnimator.this.flyImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Swapping faces at the edge-on moment hides the change of image.
                CardFlyAnimator.this.frontImage.setVisibility(View.INVISIBLE);
                CardFlyAnimator.this.backImage.setVisibility(View.VISIBLE);
            }
        });
        Animator backImageAnimator = ObjectAnimator.ofFloat(backImage, "rotationY", -270, -360);
        backImageAnimator.setDuration(400);
        backImageAnimator.addListener(new EmptyAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // flyImage shows again when the flip finishes, at about 2 s. It is hidden again
                // when the 4 s rotation ends.
                flyImage.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet animatorSet5 = new AnimatorSet();
        animatorSet5.play(frontImageAnimator).before(backImageAnimator);

        AnimatorSet animatorSet6 = new AnimatorSet();
        animatorSet6.play(animatorSet5).after(animatorSet4);

        // This spin begins at time zero alongside the scale and flip. Because it is the longest
        // branch, it decides when the move starts.
        rotateAnimator = ObjectAnimator.ofFloat(flyImage, "rotation", 0, 360);
        rotateAnimator.setDuration(4000);
        rotateAnimator.addListener(new EmptyAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                CardFlyAnimator.this.flyImage.setVisibility(View.INVISIBLE);
            }
        });

        AnimatorSet animatorSet7 = new AnimatorSet();
        // X centres the card over the target: for a 200 px target and a 100 px card it adds
        // (200-100)/2 = 50 to targetScreenX. Y lines up with the target's top instead.
        moveCardXAnimator = ObjectAnimator.ofFloat(cardView, "translationX", originX, targetScreenX+(targetView.getWidth()-cardView.getWidth())/2);
        moveCardYAnimator = ObjectAnimator.ofFloat(cardView, "translationY", originY, targetScreenY);
        moveCardXAnimator.setDuration(1000);
        moveCardYAnimator.setDuration(1000);
        moveCardXAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        moveCardYAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        animatorSet7.play(moveCardXAnimator).with(moveCardYAnimator);

        animatorSet = new AnimatorSet();
        animatorSet.addListener(animListener);
        // Each after() makes animatorSet7 wait for that animator only. rotateAnimator,
        // animatorSet6 and animatorSet3 have no order among themselves, so they all start
        // together, and the move begins once the longest of them, the 4 s rotation, ends.
        animatorSet.play(animatorSet7).after(rotateAnimator)
                .after(animatorSet6).after(animatorSet3);
        animatorSet.start();
    }

    /**
     * Left edge of the view in screen pixels.
     */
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

    /**
     * The float cast keeps the fraction: a 150 px target over a 100 px source gives 1.5.
     */
    private float getWidthRatio(View src, View target) {
        return (float)target.getWidth()/src.getWidth();
    }

    private float getHeightRatio(View src, View target) {
        return (float)target.getHeight()/src.getHeight();
    }

    public void cancelAnimation() {
        // Listeners are removed first, so animListener reports neither cancel nor end. That is why
        // the flag is cleared here by hand. The view visibility is left as it stood when the chain
        // stopped.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animating = false;
        }
    }

    public boolean isRunning() {
        // Reads false before the first startAnimation call.
        return animatorSet == null ? false : animatorSet.isRunning();
    }

    private Animator.AnimatorListener animListener = new Animator.AnimatorListener(){
        @Override
        public void onAnimationStart(Animator animation) {
            // Shows the container and the front face with flyImage hidden, then reports the start
            // along with the current item and target.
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
        public void onAnimationEnd(Animator animation) {
            // Hides the container and both faces before onBootEnd, so the listener sees the card
            // already gone.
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
        public void onAnimationCancel(Animator animation) {
            // Only clears the flag and hides the front face. It leaves the container and back face
            // as they are and does not call the callback.
            animating = false;
            if (frontImage != null) {
                frontImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * No-op listener, so the anonymous listeners above override only the callbacks they need.
     */
    class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

}
