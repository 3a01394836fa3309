/*
 * Builds the rich-text blocks that a TextBuilder renders, and restyles paragraph blocks by the
 * style name their base style carries. createBlock overrides the base factory and is the entry
 * point for layouts. "audio" yields an AudioBlock whose icon frames depend on a JSON "style"
 * field, "para_begin" yields a ParaBeginBlock, and every other layout goes to the base factory.
 * createStyledBlock separately picks DefaultStyleBlock or LivingStyleBlock by EditMode. The three
 * paragraph classes share one pattern: take super.getStyle(), look up its style name in a fixed
 * if-chain, overwrite alignment, size, color and bottom margin, and return it.
 */
package com.cyvorio.rc.commons;

import android.graphics.Bitmap;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Alignment;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.TextStyle;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.BaseAudioBlock;
import com.cyvorio.base.coretext.BaseBlockFactory;
import com.solsabex.coretext.blocks.ParagraphBlock;
import com.cyvorio.base.service.audio.AudioListener;

import org.json.JSONObject;

/**
 * The block classes below are inner, non-static classes, so each needs an enclosing BlockFactory
 * instance; createBlock and createStyledBlock supply it implicitly.
 */
public class BlockFactory extends BaseBlockFactory {

    /**
     * Chooses the paragraph class in createStyledBlock, where a null mode is handled the same as
     * EDIT_DEFAULT.
     */
    public enum EditMode {
        EDIT_DEFAULT,
        EDIT_LIVING
    }

    /**
     * Audio block whose only addition to BaseAudioBlock is its set of icon bitmaps, loaded once in
     * the constructor and handed back by the three getters.
     */
    private class AudioBlock extends BaseAudioBlock {

        /**
         * Animation frames returned while audio plays; the default set has four and the math set
         * three.
         */
        private Bitmap[] mPlayingBitmaps;

        /**
         * Idle icon; in both sets it is loaded from the same drawable as the last playing frame.
         */
        private Bitmap mStartBitmap;

        /**
         * Loading-animation frames, three in either set.
         */
        private Bitmap[] mDownloadBitmaps;

        public AudioBlock(TextBuilder textBuilder, String source, boolean isDefault) {
            super(textBuilder, source);
            if (isDefault) {
                mStartBitmap = ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_play_4);
                mPlayingBitmaps = new Bitmap[]{ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_play_1),
                        ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_play_2),
                        ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_play_3),
                        ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_play_4)};
                mDownloadBitmaps = new Bitmap[]{ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_loading_1),
                        ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_loading_2),
                        ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_loading_3)};
            } else {
                mStartBitmap = ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_math_play_3);
                mPlayingBitmaps = new Bitmap[]{ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_math_play_1),
                        ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_math_play_2),
                        ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_math_play_3)};
                mDownloadBitmaps = new Bitmap[]{ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_math_loading_1),
                        ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_math_loading_2),
                        ImageLoader.getInstance().loadBitmap("drawable://" + R.drawable.block_audio_math_loading_3)};
            }
        }

        /**
         * The getters return the stored arrays themselves, so callers share the same array
         * instances the constructor built.
         */
        @Override
        protected Bitmap getStartPlayBitmap() {
            return mStartBitmap;
        }

        @Override
        protected Bitmap[] getPlayingBitmaps() {
            return mPlayingBitmaps;
        }

        @Override
        protected Bitmap[] getDownloadBitmaps() {
            return mDownloadBitmaps;
        }
    }

    /**
     * Paragraph block used for EDIT_DEFAULT and for a null mode in createStyledBlock.
     */
    public class DefaultStyleBlock extends ParagraphBlock {

        public DefaultStyleBlock(TextBuilder textBuilder, String source) {
            super(textBuilder, source);
        }


        /**
         * Re-runs the whole lookup on every call, so the values set here replace whatever the base
         * style held for those properties. Names are matched exactly and case-sensitively; an
         * unlisted name, a null name, or "math_fill_image" returns the base style untouched.
         * Properties a branch does not set, such as alignment for "chinese_text", keep their base
         * values. Sizes are dp counts scaled by Units.ONE_DP: with ONE_DP at 3, guide text becomes
         * 17 * 3 = 51 pixels.
         */
        @Override
        public TextStyle getStyle() {
            TextStyle style = super.getStyle();
            String layout = style.getStyleName();
            // Guide styles in all three subjects share 17dp text, one color and a 20dp bottom
            // margin.
            if ("chinese_guide".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(17 * Units.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(20 * Units.ONE_DP);
            } else if ("chinese_text".equals(layout)) {
                style.setTextSize(19 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(18 * Units.ONE_DP);
            } else if ("chinese_picture".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(18 * Units.ONE_DP);
            } else if ("chinese_audio".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(34 * Units.ONE_DP);
            } else if ("chinese_tiptext".equals(layout)) {
                style.setAlignment(Alignment.CENTER);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(20 * Units.ONE_DP);
            } else if ("english_guide".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(17 * Units.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(20 * Units.ONE_DP);
            } else if ("english_text".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(19 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(18 * Units.ONE_DP);
            } else if ("english_picture".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(18 * Units.ONE_DP);
            } else if ("english_audio".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(34 * Units.ONE_DP);
            } else if ("english_tiptext".equals(layout)) {
                style.setAlignment(Alignment.CENTER);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(20 * Units.ONE_DP);
            } else if ("english_blank".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(0);
            } else if ("english_spell".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(0);
            } else if ("english_sentence".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(0);
            } else if ("english_read".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(0);
            } else if ("english_recite".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(0);
            } else if ("math_guide".equals(layout)) {
                style.setTextSize(17 * Units.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(20 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_text".equals(layout)) {
                style.setTextSize(19 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(18 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_picture".equals(layout)) {
                style.setMarginBottom(18 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_audio".equals(layout)) {
                style.setMarginBottom(34 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_tiptext".equals(layout)) {
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(20 * Units.ONE_DP);
                style.setAlignment(Alignment.CENTER);
            } else if ("math_shushi_hengshi".equals(layout)) {
                style.setTextSize(19 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(18 * Units.ONE_DP);
                style.setAlignment(Alignment.CENTER);
            } else if ("math_fill_image".equals(layout)) {

            }
            return style;
        }
    }

    /**
     * Picks the paragraph class by edit mode. Null and EDIT_DEFAULT both give DefaultStyleBlock,
     * the default branch also falls back to it, and only EDIT_LIVING gives LivingStyleBlock. The
     * block is returned straight to the caller.
     */
    public ParagraphBlock createStyledBlock(EditMode mode, TextBuilder textBuilder, String source) {
        ParagraphBlock block = null;
        // The null check has to come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (mode == null) {
            block = new DefaultStyleBlock(textBuilder, source);
        } else {
            switch (mode) {
                case EDIT_DEFAULT:
                    block = new DefaultStyleBlock(textBuilder, source);
                    break;
                case EDIT_LIVING:
                    block = new LivingStyleBlock(textBuilder, source);
                    break;
                default:
                    block = new DefaultStyleBlock(textBuilder, source);
                    break;
            }
        }
        return block;
    }

    /**
     * Same lookup as DefaultStyleBlock, with identical sizes, margins and alignment; only the
     * color of body, tip and English exercise text differs. Guide styles and "math_shushi_hengshi"
     * keep the default-mode colors. A change to one class's chain has to be copied by hand into
     * the other to keep the two modes aligned.
     */
    public class LivingStyleBlock extends ParagraphBlock {

        public LivingStyleBlock(TextBuilder textBuilder, String source) {
            super(textBuilder, source);
        }

        /**
         * Re-applied on every call; unlisted names and "math_fill_image" keep the base style.
         */
        @Override
        public TextStyle getStyle() {
            TextStyle style = super.getStyle();
            String layout = style.getStyleName();

            if ("chinese_guide".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(17 * Units.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(20 * Units.ONE_DP);
            } else if ("chinese_text".equals(layout)) {
                style.setTextSize(19 * Units.ONE_DP);
                // Living-mode text color, used by every branch that sets a color except the guides
                // and "math_shushi_hengshi".
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(18 * Units.ONE_DP);
            } else if ("chinese_picture".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(18 * Units.ONE_DP);
            } else if ("chinese_audio".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(34 * Units.ONE_DP);
            } else if ("chinese_tiptext".equals(layout)) {
                style.setAlignment(Alignment.CENTER);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(20 * Units.ONE_DP);
            } else if ("english_guide".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(17 * Units.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(20 * Units.ONE_DP);
            } else if ("english_text".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(19 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(18 * Units.ONE_DP);
            } else if ("english_picture".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(18 * Units.ONE_DP);
            } else if ("english_audio".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(34 * Units.ONE_DP);
            } else if ("english_tiptext".equals(layout)) {
                style.setAlignment(Alignment.CENTER);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(20 * Units.ONE_DP);
            } else if ("english_blank".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(0);
            } else if ("english_spell".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(0);
            } else if ("english_sentence".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(0);
            } else if ("english_read".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(0);
            } else if ("english_recite".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(0);
            } else if ("math_guide".equals(layout)) {
                style.setTextSize(17 * Units.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(20 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_text".equals(layout)) {
                style.setTextSize(19 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(18 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_picture".equals(layout)) {
                style.setMarginBottom(18 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_audio".equals(layout)) {
                style.setMarginBottom(34 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_tiptext".equals(layout)) {
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(20 * Units.ONE_DP);
                style.setAlignment(Alignment.CENTER);
            } else if ("math_shushi_hengshi".equals(layout)) {
                style.setTextSize(19 * Units.ONE_DP);
                // Kept at the default-mode color, unlike the other text branches in this class.
                style.setTextColor(0xff333333);
                style.setMarginBottom(18 * Units.ONE_DP);
                style.setAlignment(Alignment.CENTER);
            } else if ("math_fill_image".equals(layout)) {

            }
            return style;
        }
    }

    /**
     * Paragraph style for the "para_begin" layout, created only by createBlock. Compared with
     * DefaultStyleBlock it uses tighter spacing: 12dp below guide and tip text, and 15dp below
     * body, audio and picture blocks (16dp for "math_picture"). The English exercise styles get
     * 15dp below instead of none. Body text drops to 16dp, and tip text is left-aligned rather
     * than centered.
     */
    public class ParaBeginBlock extends ParagraphBlock {

        public ParaBeginBlock(TextBuilder textBuilder, String source) {
            super(textBuilder, source);
        }

        /**
         * Uses the same exact-match chain as the other paragraph classes. Every alignment set here
         * is LEFT, including "math_shushi_hengshi", which the other two classes center.
         */
        @Override
        public TextStyle getStyle() {
            TextStyle style = super.getStyle();
            String layout = style.getStyleName();
            if ("chinese_guide".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(17 * Units.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(12 * Units.ONE_DP);
            } else if ("chinese_text".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(16 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("chinese_picture".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("chinese_audio".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("chinese_tiptext".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(12 * Units.ONE_DP);
            } else if ("english_guide".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(17 * Units.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(12 * Units.ONE_DP);
            } else if ("english_text".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(16 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("english_picture".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("english_audio".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("english_tiptext".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(12 * Units.ONE_DP);
            } else if ("english_blank".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("english_spell".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("english_sentence".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("english_read".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("english_recite".equals(layout)) {
                style.setAlignment(Alignment.LEFT);
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(15 * Units.ONE_DP);
            } else if ("math_guide".equals(layout)) {
                style.setTextSize(17 * Units.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(12 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_text".equals(layout)) {
                style.setTextSize(16 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(15 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_picture".equals(layout)) {
                // The only place where the math value departs from the Chinese and English ones:
                // 16dp instead of 15dp.
                style.setMarginBottom(16 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_audio".equals(layout)) {
                style.setMarginBottom(15 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_tiptext".equals(layout)) {
                style.setTextSize(20 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(12 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_shushi_hengshi".equals(layout)) {
                style.setTextSize(19 * Units.ONE_DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(18 * Units.ONE_DP);
                style.setAlignment(Alignment.LEFT);
            } else if ("math_fill_image".equals(layout)) {

            }
            return style;
        }
    }

    /**
     * Entry point keyed by layout. The result is an unchecked cast to whatever Block subtype the
     * caller expects, so a mismatch surfaces only as a ClassCastException at the call site.
     */
    @Override
    protected <T extends Block> T createBlock(TextBuilder textBuilder, String layout, String source) {
        Block block = null;
        // For "audio", source is parsed as a JSON object and only its "style" field is read here;
        // the full string is also passed on to the block.
        if ("audio".equals(layout)) {
            try {
                JSONObject json = new JSONObject(source);
                // optString gives "" when the key is missing, so the equals call below never sees
                // null.
                String style = json.optString("style");

                // "math_reading" selects the math icon set and the two-argument init; any other
                // style, including a missing one, leaves block null.
                if (style.equals("math_reading")) {
                    block = new AudioBlock(textBuilder, source, false);
                    ((AudioBlock) block).init(source, false);
                    ((AudioBlock) block).setListener(new AudioListener() {

                        // The listener's callback body is empty, so audio events from this block
                        // cause no action in this class.
                        @Override
                        public void onAudioEvent() {
                        }
                    });
                }
            } catch (Exception e) {
                // unreadable source: the default audio block is used below
            }

            // Fallback for non-math styles and for a source that is not JSON text, where the
            // JSONObject constructor throws and block stays null. Because the test is on null, an
            // exception thrown after the math block was constructed keeps that block instead of
            // replacing it.
            if (block == null) {
                block = new AudioBlock(textBuilder, source, true);
                ((AudioBlock) block).init(source);
            }
        } else if ("para_begin".equals(layout)) {
            // "para_begin" gets ParaBeginBlock's own style table.
            block = new ParaBeginBlock(textBuilder, source);
        } else {
            // Every other layout is resolved by BaseBlockFactory.
            block = super.createBlock(textBuilder, layout, source);
        }
        // Unchecked cast to the caller's type parameter.
        return (T) block;
    }

}
