/*
 * A pager adapter that builds one card per word in a WordList. Each card shows the word, an audio
 * button, an optional picture and the example sentences, all taken from the word's StudyMaterial.
 * Cards are inflated fresh in instantiateItem and removed in destroyItem. Clicks on the audio
 * button and on a loaded picture go through onClick to the WordCardListener, carrying the URL kept
 * in the view's tag. A picture that fails to load shows a fallback image and retries when clicked.
 */
package com.cyvorio.rc.modules.playnative.base.choice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.StudyMaterial;
import com.cyvorio.rc.base.bean.WordList;
import com.cyvorio.rc.student.pk.R;

/**
 * 英语单词展示
 */

public class EnglishWordCardAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Held by reference; getCount and instantiateItem read its words list each time they run.
     */
    private WordList cardData;
    private Context context;
    private int screenWidth;
    private AnimationDrawable voiceAnimation;
    public WordCardListener listener;

    /**
     * The tag of the failed image holds its URL. Clicking retries the same load, and on success
     * loadPicture swaps in this adapter as the click listener.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String imgUrl = (String) v.getTag();
            loadPicture(imgUrl, (ImageView) v);
        }
    };

    public EnglishWordCardAdapter(Context context, WordList mData) {
        this.cardData = mData;
        this.context = context;
        // The context must be an Activity, or this cast throws a ClassCastException. The screen
        // width is read once and used for the size of every card's pictures.
        this.screenWidth = DensityUtils.getScreenWidth((Activity) context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getCount is 0 in this case, so the pager does not normally ask for a page here.
        if (cardData == null || cardData.words == null || cardData.words.size() == 0) {
            return super.instantiateItem(container, position);
        }

        // position stays below words.size(), because the pager only requests positions under
        // getCount.
        WordList.WordItem wordItem = cardData.words.get(position);
        View rootView = View.inflate(context, R.layout.layout_homework_english_word_card_item, null);
        TextView wordTV = (TextView) rootView.findViewById(R.id.tv_word);
        ImageView voiceIV = (ImageView) rootView.findViewById(R.id.iv_play_voice);
        // The animation is read before the image resource is replaced, and the field is
        // overwritten for every page built. Clicks read the animation from the clicked view
        // instead.
        voiceAnimation = (AnimationDrawable) voiceIV.getDrawable();
        voiceIV.setImageResource(com.cyvorio.dotread.R.drawable.selector_english_voice_play_origin);
        LinearLayout wordExampleContainer = (LinearLayout) rootView.findViewById(R.id.ll_word_example_container);
        View layoutPicture = rootView.findViewById(R.id.layout_picture);
        ImageView wordPictureIV = (ImageView) rootView.findViewById(R.id.iv_word_pic);
        View linePicAbove = rootView.findViewById(R.id.line_pic_above);
        RelativeLayout layoutVideo = (RelativeLayout) rootView.findViewById(R.id.layout_video);
        ImageView videoPictureIV = (ImageView) rootView.findViewById(R.id.iv_video_pic);
        rootView.findViewById(R.id.iv_play_video);

        //定义图片高度，宽高比210:84
        int width = screenWidth - DensityUtils.dip2px(80.0F) * 2;
        int height = width * 84 / 210;
        wordPictureIV.getLayoutParams().width = width;
        wordPictureIV.getLayoutParams().height = height;
        videoPictureIV.getLayoutParams().width = width;
        videoPictureIV.getLayoutParams().height = height;

        if (wordItem != null) {
            wordTV.setText(wordItem.word);
            StudyMaterial studyMaterial = wordItem.material;
            if (studyMaterial != null) {
                // With no audio URL the button is hidden but keeps its space. Otherwise its tag
                // carries the URL that onClick hands to onPlayVoice.
                if (TextUtils.isEmpty(studyMaterial.audio)) {
                    voiceIV.setVisibility(View.INVISIBLE);
                } else {
                    voiceIV.setVisibility(View.VISIBLE);
                    voiceIV.setOnClickListener(this);
                    voiceIV.setTag(studyMaterial.audio);
                }

                // Without an image, the picture block and the line above it are removed from the
                // layout. Otherwise the URL goes into the tag before loading, so both a retry and
                // a click can read it.
                if (TextUtils.isEmpty(studyMaterial.image)) {
                    layoutPicture.setVisibility(View.GONE);
                    linePicAbove.setVisibility(View.GONE);
                } else {
                    layoutPicture.setVisibility(View.VISIBLE);
                    linePicAbove.setVisibility(View.VISIBLE);
                    wordPictureIV.setTag(studyMaterial.image);
                    loadPicture(studyMaterial.image, wordPictureIV);
                }

                wordExampleContainer.removeAllViews();
                if (studyMaterial.details != null) {
                    for (int j = 0; j < studyMaterial.details.size(); j++) {
                        StudyMaterial.SentenceDetail detail = studyMaterial.details.get(j);
                        View exampleView = View.inflate(context, R.layout.item_homework_english_word_card, null);
                        TextView chineseWord = (TextView) exampleView.findViewById(R.id.tv_chinese_word);
                        TextView englishSentence = (TextView) exampleView.findViewById(R.id.tv_english_sentence);
                        TextView chineseSentence = (TextView) exampleView.findViewById(R.id.tv_chinese_sentence);
                        // wordProperty and chineseWord are joined with no separator. Either one
                        // may be missing, and the result is an empty string when both are.
                        String chineseWordStr = "";
                        if (!TextUtils.isEmpty(detail.wordProperty)) {
                            chineseWordStr += detail.wordProperty;
                        }
                        if (!TextUtils.isEmpty(detail.chineseWord)) {
                            chineseWordStr += detail.chineseWord;
                        }
                        chineseWord.setText(chineseWordStr);
                        chineseSentence.setText(detail.chineseSentence);
                        englishSentence.setText(detail.englishSentence);
                        wordExampleContainer.addView(exampleView);
                    }
                }
            }
        }

        // The same view is added to the container and returned as the page key, and
        // isViewFromObject compares the two by identity.
        container.addView(rootView);
        return rootView;
    }

    /**
     * Loads the url through ImageLoader's listener callback. A bitmap becomes clickable through
     * onClick, which reports it by its iv_word_pic id; a null bitmap shows the fallback image and
     * attaches the retry listener.
     */
    private void loadPicture(String url, final ImageView imageView) {
        ImageLoader.getInstance().loadImage(url, null, 0, new ImageLoadListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }

            @Override
            public void onLoadComplete(String imageUri, Bitmap bitmap, Object tag) {
                //将图片显示到ImageView中，失败时点击重新加载
                try {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setOnClickListener(EnglishWordCardAdapter.this);
                    } else {
                        imageView.setImageResource(R.drawable.en_image_fail_small);
                        imageView.setOnClickListener(reloadClickListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if (cardData != null && cardData.words != null) {
            return cardData.words.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as changed, so notifyDataSetChanged destroys all
        // pages and builds them again.
        return POSITION_NONE;
    }

    @Override
    public void onClick(View view) {
        // A view without a tag, or a click before a listener has been set, is ignored.
        if (view.getTag() != null && listener != null) {
            String tagUrl = (String) view.getTag();
            switch (view.getId()) {
                case R.id.iv_play_voice:
                    listener.onPlayVoice((ImageView) view, getVoiceAnimation((ImageView) view), tagUrl);
                    break;
                case R.id.iv_word_pic:
                    listener.onPictureClick(tagUrl);
                    break;
                case R.id.iv_play_video:
                    listener.onVideoClick(tagUrl);
                    break;
            }
        }
    }

    public void setListener(WordCardListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the drawable itself when it is an AnimationDrawable. For a container drawable, such
     * as the selector set in instantiateItem, it returns the current state's drawable. It returns
     * null when neither one is an animation.
     */
    private AnimationDrawable getVoiceAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable != null && !(drawable instanceof AnimationDrawable)) {
            drawable = drawable.getCurrent();
        }
        return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
    }

    public interface WordCardListener {
        void onPlayVoice(ImageView imageView, AnimationDrawable animation, String url);

        void onPictureClick(String url);

        void onVideoClick(String url);
    }
}
