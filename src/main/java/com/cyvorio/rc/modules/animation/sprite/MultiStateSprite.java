/*
 * Holds three content pieces and shows one of them through the content sprite base, chosen by a
 * state of 1, 2 or 3. setStateSprites stores the three pieces and reapplies the current state, so
 * the shown content updates at once.
 */
package com.cyvorio.rc.modules.animation.sprite;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.content.SpriteContent;
import com.solsabex.framework.animation.sprite.ContentSprite;

public class MultiStateSprite extends ContentSprite {
    /**
     * 当前状态
     */
    private int state = 1;
    private String label;
    private SpriteContent firstStateSprite, secondStateSprite, thirdStateSprite;


    protected MultiStateSprite(AnimationDirector director, SpriteContent content) {
        super(director, content);
    }

    /**
     * A null content is replaced with a SpriteContent created without a bitmap before the base
     * constructor receives it.
     */
    public static MultiStateSprite create(AnimationDirector director, SpriteContent content) {
        if (content == null) {
            content = SpriteContent.create(director, null);
        }
        return new MultiStateSprite(director, content);
    }

    public void setStateSprites(SpriteContent firstStateContent, SpriteContent secondStateContent, SpriteContent thirdStateContent) {
        firstStateSprite = firstStateContent;
        secondStateSprite = secondStateContent;
        thirdStateSprite = thirdStateContent;
        setState(state);
    }

    /**
     * Any int is stored, but only 1 to 3 swap the content; any other value keeps the current
     * content while getState reports the new number.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 1:
                setContent(firstStateSprite);
                break;
            case 2:
                setContent(secondStateSprite);
                break;
            case 3:
                setContent(thirdStateSprite);
                break;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Only stored; nothing in this class reads it.
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
