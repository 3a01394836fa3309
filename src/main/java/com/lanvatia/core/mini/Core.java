/*
 * Defines the engine-loading contract: load takes a context and parameters and reports its outcome
 * through Callback as an error code plus result data. The integer codes match the numeric values
 * in CoreType one for one, so either form can name a core kind.
 */
package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.cube.param.CoreParam;

public interface Core {

  public static final int CORE_EN_WORD_CHILD            = 0x00b0;
  public static final int CORE_EN_SENT_CHILD            = 0x00b1;

  public static final int CORE_EN_WORD_SCORE            = 0x00c0;
  public static final int CORE_EN_SENT_SCORE            = 0x00c1;
  public static final int CORE_EN_PRED_SCORE            = 0x00c2;
  public static final int CORE_CN_WORD_SCORE            = 0x00c3;
  public static final int CORE_CN_SENT_SCORE            = 0x00c4;
  public static final int CORE_EN_SENT_REC              = 0x00c5;
  public static final int CORE_EN_SENT_SYNTH            = 0x00d5;
  public static final int CORE_CN_SENT_SYNTH            = 0x00d6;
  public static final int CORE_CN_WORD_RAW              = 0x00d7;
  public static final int CORE_CN_SENT_RAW              = 0x00d8;
 
  public static final int CORE_EN_STRN_EXAM             = 0x00e1;
  public static final int CORE_EN_SCNE_EXAM             = 0x00e2;
  public static final int CORE_EN_PQAN_EXAM             = 0x00e3;
  public static final int CORE_EN_Q3A5_EXAM             = 0x00e4;
  public static final int CORE_EN_OESY_EXAM             = 0x00e5;
  public static final int CORE_EN_PICT_EXAM             = 0x00e6;
  public static final int CORE_EN_PRTL_EXAM             = 0x00e7;

	/**
	 * In the loaders shown, errorCode 0 arrives with the Engine as data[0], and a nonzero code
	 * arrives with an ErrorCode.ErrorMsg as data[0].
	 */
	interface Callback {
	    void callback(int errorCode, Object... data);
	}

	void load(Context context, CoreParam coreParam, Callback callback);
}
