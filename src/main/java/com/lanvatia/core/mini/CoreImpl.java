/*
 * Routes engine loading to a cloud or native loader according to coreParam.isOnline(), and keeps
 * the last engine loaded. load creates the matching CoreClouds or CoreNative helper on first use
 * and calls its four-argument load with an inner callback. On success that callback stores the
 * Engine in the volatile field, then relays code 0 and the engine to the caller; on failure it
 * relays the code and the ErrorMsg. Because the helpers create the engine synchronously, the
 * caller's callback runs before load returns, and the "loading" debug log comes after it.
 */
package com.lanvatia.core.mini;

import android.content.Context;

import com.lanvatia.core.Engine;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;

public class  CoreImpl implements Core {

  /**
   * Created on the first getCoreClouds call and reused after that; mCoreNative is handled the same
   * way by getCoreNative.
   */
  private CoreClouds mCoreClouds;
  private CoreNative mCoreNative;
  protected String TAG = this.getClass().getSimpleName();
  protected Boolean      isOnline;
  /**
   * Written by the inner callbacks when a load succeeds; volatile makes the stored reference
   * visible across threads.
   */
  private volatile Engine engine;
  private static final int SUCCESS = 0;
  /**
   * Stack frame index used to name the calling site in log lines; the subclasses reuse it for
   * their own logging.
   */
  protected int  medStackIndex = 2;

  public CoreClouds getCoreClouds(){
    return mCoreClouds == null ? mCoreClouds = new CoreClouds() : mCoreClouds;
  }

  public CoreNative getCoreNative(){
    return mCoreNative == null ? mCoreNative = new CoreNative() : mCoreNative;
  }

  @Override public void load(Context context, final CoreParam coreParam, final Callback callback){
    int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    StringBuilder logBuilder = new StringBuilder();
    logBuilder.append(className+"."+methodName).
        append("(" + fileName + ":" + lineNumber + ")");
    LoggerHelper.info(null,logBuilder.append(" "+methodName+" invokes.").toString());
    if(coreParam.isOnline()){
      // The caller's callback is also passed as defaultCallback, but the loaders report only to
      // the inner callback, which then forwards the result.
      getCoreClouds().load(context, coreParam, callback, new Callback() {
        @Override public void callback(int errorCode, Object... data){
          if(errorCode == SUCCESS){
            // data[0] is the Engine that the loader sends with code 0; it is stored before the
            // caller's callback runs.
            engine = (Engine) data[0];
            callback.callback(SUCCESS, engine);
            StringBuilder logBuilder1 = new StringBuilder();
            int lineNumberA = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            logBuilder1.append(className+"."+methodName).
                append("(" + fileName + ":" + lineNumberA + ")");
            LoggerHelper.debug(null,logBuilder1.append(" cloud engine load successful, engine is " + engine).toString());
          }else{
            // On failure the loader sends an ErrorCode.ErrorMsg as data[0], e.g. the one for
            // 960010, and it is forwarded unchanged.
            ErrorCode.ErrorMsg errorMsg = (ErrorCode.ErrorMsg) data[0];
            callback.callback(errorCode, errorMsg);
            StringBuilder logBuilder1 = new StringBuilder();
            int lineNumberA = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            logBuilder1.append(className+"."+methodName).
                append("(" + fileName + ":" + lineNumberA + ")");
            LoggerHelper.error(null,logBuilder1.append(" cloud engine load failed").toString());
          }
        }
      });
      StringBuilder logBuilder1 = new StringBuilder();
      int lineNumber1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      logBuilder1.append(className+"."+methodName).
          append("(" + fileName + ":" + lineNumber1 + ")");
      LoggerHelper.debug(null,logBuilder1.append(" cloud engine loading.").toString());
    }else{
      // Same flow as the cloud branch, but the native loader fails with 961010 and the result
      // itself isn't logged.
      getCoreNative().load(context, coreParam, callback, new Callback() {
        @Override public void callback(int errorCode, Object... data){
          if(errorCode == SUCCESS){
            engine = (Engine) data[0];
            callback.callback(errorCode, engine);
          }else{
            ErrorCode.ErrorMsg errorMsg = (ErrorCode.ErrorMsg) data[0];
            callback.callback(errorCode, errorMsg);
          }
        }
      });
      StringBuilder logBuilder1 = new StringBuilder();
      int lineNumber1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      logBuilder1.append(className+"."+methodName).
          append("(" + fileName + ":" + lineNumber1 + ")");
      LoggerHelper.debug(null,logBuilder1.append(" native engine loading.").toString());
    }
  }

  /**
   * Refuses cloning; the subclasses' final clone overrides call this one, so they refuse as well.
   */
  @Override protected Object clone() throws CloneNotSupportedException{
    throw new CloneNotSupportedException();
  }
}
