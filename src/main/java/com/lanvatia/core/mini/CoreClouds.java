/*
 * Creates a cloud, or online, engine from the parameters' config text and reports the outcome
 * through a callback. The public load throws, so engines are made through CoreImpl, which calls
 * the protected four-argument load. That method reads the config text and the VAD flag from a
 * CoreCreateParam and calls AIEngineProxy.aiengineNew with online set to true. It then passes
 * finalCallback either the Engine or the message for code 960010; defaultCallback is never used.
 */
package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.AIEngineProxy;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;

public final class CoreClouds extends CoreImpl {

  /**
   * Sets the inherited Boolean flag, which CoreImpl leaves null, to online.
   */
  public CoreClouds(){
    isOnline = true;
  }

  @Override
  public void load(Context context, CoreParam coreParam, Callback callback){
    throw new RuntimeException("Initialize a cloud engine in CoreService.");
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

    // If coreParam isn't a CoreCreateParam the cast throws; the catch only logs, so the config
    // text stays null and the 960010 branch below runs.
    try {
      coreCreateResult = ((CoreCreateParam)coreParam).getCoreCreateParams();
      isVadEnable = ((CoreCreateParam)coreParam).isVadEnable();
    }catch (Exception e){
      StringBuilder logBuilder1 = new StringBuilder();
      int lineNumber1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      logBuilder1.append(className+"."+methodName).
          append("(" + fileName + ":" + lineNumber1 + ")");
      LoggerHelper.error(e,logBuilder1.append(" load cloud engine json cfg text error.").toString());
    }
    // The engine is created synchronously and sent with code 0 when aiengineNew made it; a failed
    // create (pointer 0) is reported with error 960010, as a missing config is.
    if(coreCreateResult != null && !"".equals(coreCreateResult)){
      Engine engine = AIEngineProxy
          .aiengineNew(coreCreateResult, context, true, isVadEnable,
                       ((CoreCreateParam) coreParam).getSupportCoreTypes());
      if(engine.isValid()){
        finalCallback.callback(0, engine);
      }else{
        finalCallback.callback(960010, ErrorCode.getErrorMsg(960010, 2));
      }
    }else{
      StringBuilder logBuilder1 = new StringBuilder();
      int lineNumber1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      logBuilder1.append(className+"."+methodName).
          append("(" + fileName + ":" + lineNumber1 + ")");
      LoggerHelper.warn(null,logBuilder1.append(" load cloud engine json cfg text null.").toString());
      finalCallback.callback(960010,
                             ErrorCode.getErrorMsg(960010, 2));
    }
  }

  /**
   * Delegates to CoreImpl.clone, which throws CloneNotSupportedException, so cloning this class
   * always fails.
   */
  @Override protected final Object clone() throws CloneNotSupportedException{
    return super.clone();
  }
}
