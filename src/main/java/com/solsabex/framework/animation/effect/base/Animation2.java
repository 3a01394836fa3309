/*
 * Base animation holding the running flag and the target sprite group. start sets both, stop
 * clears the flag, and being finished simply means not running. update and reset do nothing here;
 * the timed, repeating and composite animations override them.
 */
package com.solsabex.framework.animation.effect.base;

import com.solsabex.framework.animation.sprite.GroupSprite;
import com.solsabex.framework.log.Logger;

/**
 * 基于斯普格接口的动画系统
 * </p>
 */
public class Animation2 {

    private static final String TAG = Animation2.class.getSimpleName();

    /** 动画播放中标示 */
    protected volatile boolean running = false;

    /** 动画目标 */
    protected GroupSprite target;

    /**
     * Each construction, start and stop writes a log entry under TAG.
     */
    protected Animation2() {
        Logger.e(TAG, "init");
    }

    /**
     * 开始动画
     * 
     * @param target 动画目标
     */
    public void start(GroupSprite target) {
        Logger.e(TAG, "start");
        this.running = true;
        this.target = target;
    }

    /** 停止动画 */
    public void stop() {
        running = false;
        Logger.e(TAG, "stop");
    }

    /**
     * 动画是否结束
     * 
     * @return true，动画结束；false，动画未结束
     */
    public boolean isFinished() {
        return !running;
    }

    /**
     * 刷新动画
     * 
     * @param deltaTime 刷新间隔
     */
    public void update(float deltaTime) {
    }

    public void reset() {
    }
}
