/*
 * Creates a local, or native, engine from the parameters' config text and reports the outcome
 * through a callback, in the same way the cloud loader does. The public load throws, so engines
 * are made through CoreImpl, which calls the four-argument load. That method reads the config text
 * and the VAD flag from a CoreCreateParam, writes the text to the platform log, and calls
 * AIEngineProxy.aiengineNew with online set to false. finalCallback then gets either the Engine
 * with code 0 or the message for 961010, and defaultCallback is never used.
 */
package com.lanvatia.core.mini;

import android.content.Context;
import android.util.Log;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;

public final class CoreNative extends CoreImpl {

  /**
   * Sets the inherited Boolean flag to offline.
   */
  public CoreNative(){
      isOnline = false;
  }

  @Override
  public void load(Context context, CoreParam coreParam, Callback callback){
    throw new RuntimeException("Initialize a native engine in CoreService.");
  }

  protected void load(Context context, CoreParam coreParam, Callback defaultCallback,
                      Callback finalCallback){
    int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    StringBuilder logBuilder = new StringBuilder();
    logBuilder.append(className+"."+methodName).
        append("(" + fileName + ":" + lineNumber + ")");
    LoggerHelper.info(null,logBuilder.append(" "+methodName+" invokes.").toString());
    String coreCreateResult = null;
    boolean isVadEnable = false;

    // A coreParam that isn't a CoreCreateParam makes the cast throw; the catch only logs, so the
    // config text stays null and the call ends in the 961010 branch.
    try {
      coreCreateResult = ((CoreCreateParam)coreParam).getCoreCreateParams();
      isVadEnable = ((CoreCreateParam)coreParam).isVadEnable();
    }catch (Exception e){
      StringBuilder logBuilder1 = new StringBuilder();
      int lineNumber1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      logBuilder1.append(className+"."+methodName).
          append("(" + fileName + ":" + lineNumber1 + ")");
      LoggerHelper.error(e,logBuilder1.append(" load native engine json cfg text error.").toString());
    }
    if(coreCreateResult != null && !"".equals(coreCreateResult)){
      // Writes the full config text to the Android log, tagged with this class's simple name.
      Log.i(TAG, "cfgText->" + coreCreateResult);
      // The false argument selects a local engine; it is passed on as a success when it was made,
      // a failed create (pointer 0) as error 961010.
      Engine engine = AIEngineProxy
          .aiengineNew(coreCreateResult, context, false, isVadEnable,
                       ((CoreCreateParam) coreParam).getSupportCoreTypes());
      if(engine.isValid()){
        finalCallback.callback(0, engine);
      }else{
        finalCallback.callback(961010, ErrorCode.getErrorMsg(961010, 2));
      }
    }else{
      StringBuilder logBuilder1 = new StringBuilder();
      int lineNumber1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      logBuilder1.append(className+"."+methodName).
          append("(" + fileName + ":" + lineNumber1 + ")");
      LoggerHelper.warn(null,logBuilder1.append(" load native engine json cfg text null.").toString());
      // 961010 marks a missing native config (or, above, a failed create), just as 960010 does for
      // the cloud path.
      finalCallback.callback(961010,
                             ErrorCode.getErrorMsg(961010, 2));
    }
  }

  /**
   * Delegates to CoreImpl.clone, which throws, so cloning always fails.
   */
  @Override protected final Object clone() throws CloneNotSupportedException{
    return super.clone();
  }
}
